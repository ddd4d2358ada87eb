/*
 * Serializable row holder for anti_virus_cache: id, key and cache text.
 */
package com.ralrobex.spaceplus.base.db.antivirus_ignore;

import java.io.Serializable;

public class AntiVirusCacheInfo implements Serializable {

    public int id;
    public String key;
    public String cache;
}
