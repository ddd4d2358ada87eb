/*
 * Tests how RecommendManager builds each condition's list of recommendation cards from module
 * answers, storage stats and feature switches. Fake modules are registered through ModuleDelegate,
 * and each returns one fixed value under the key the manager reads. ShadowStatFs supplies the data
 * partition's blocks, and the lists are compared through their toString form.
 */
package com.ralrobex.spaceplus.setting.recommend;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.ralrobex.spaceplus.delegate.DelegateModule;
import com.ralrobex.spaceplus.delegate.ModuleDelegate;
import com.ralrobex.spaceplus.util.FeatureSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecommendManagerTest {

    /** A module answering every op with one result value (and the junk size). */
    private static void module(String name, final String key, final Object value) {
        // Every action gets the same bundle, and startModule does nothing.
        ModuleDelegate.register("com.ralrobex.spaceplus.module." + name, new DelegateModule() {
            @Override
            public void startModule(int action, Bundle data, Context context) {
            }

            @Override
            public Bundle invoke(int action, Bundle args) {
                Bundle b = new Bundle();
                // Only Long, Integer and Boolean values are stored, so any other type yields an
                // empty bundle.
                if (value instanceof Long) b.putLong(key, (Long) value);
                if (value instanceof Integer) b.putInt(key, (Integer) value);
                if (value instanceof Boolean) b.putBoolean(key, (Boolean) value);
                return b;
            }
        });
    }

    @Test
    public void buildsEachConditionsListFromItsInputs() {
        // 700 MB is given in bytes and shows up as the 1002(700) card.
        module("junk", "junkSize", 700L * 1024 * 1024);
        // A score of 85 shows up as 3002(15), the difference from 100.
        module("boost", "result", 85);
        module("cpu", "result", 60);
        // 100 blocks with 50 free and 50 available make half the storage used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 50);
        FeatureSwitch.putInt("filemanager_virus_count", 2);
        RecommendManager manager = RecommendManager.getInstance();

        // 50% storage, 700 MB junk, score 85, 2 threats, no notification access; no lock screen module.
        assertEquals("[0006, 1002(700), 3002(15), 7002(2), 11001, 9001, 0006]", manager.getRecommendList(1).toString());
        // Condition 5 adds the 8002(60) card built from the cpu module's result of 60.
        assertEquals("[0006, 1002(700), 3002(15), 7002(2), 8002(60), 9001, 0002]", manager.getRecommendList(5).toString());
        assertEquals("[0006, 7002(2), 1002(700), 8002(60), 9001]", manager.getRecommendList(8).toString());
        assertEquals("[0006, Rate]", manager.getRecommendList(2).toString());

        // With the lock screen module in and smart charge off, the main list offers it; 4% storage beats junk.
        module("screenlock", "key_smart_charge_enabled", false);
        // With 96 of 100 blocks free, 4 are used and the list shows 1005(4) where the junk card
        // was.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 96, 96);
        assertEquals("[0006, 1005(4), 3002(15), 2001, 7002(2), 11001, 9001, 0006]", manager.getRecommendList(1).toString());

        // A boost ad switch of 0 drops the ad slot.
        FeatureSwitch.putInt("filemanager_boost_ad_open", 0);
        // With the ad switch at 0, condition 3's list holds only the Rate card.
        assertEquals("[Rate]", manager.getRecommendList(3).toString());
    }
}
