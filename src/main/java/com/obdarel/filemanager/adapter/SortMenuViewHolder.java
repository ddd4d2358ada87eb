/*
 * Caches one sort menu row's text and radio views; SortMenuAdapter stores it as the row's tag.
 */
package com.obdarel.filemanager.adapter;

import android.widget.RadioButton;
import android.widget.TextView;

/**
 * 
 * 列表菜单的viewholder 在菜单创建时使用
 * 
 */
class SortMenuViewHolder {
    TextView text;
    RadioButton radio;
}
