package com.ralrobex.spaceplus.setting.recommend.bean;

/**
 * A recommendation rule as served for the card lists; RecommendManager keeps a list of them
 * but builds its cards from local data only.
 */
public class RecommendInfoBean {
}
