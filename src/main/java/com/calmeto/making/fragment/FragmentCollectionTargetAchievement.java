/*
 * Sets the screen title, asks getCollectionWiseTarget for the figures that match the params given
 * to load, and hands the reply's target, collected amount, pending target and percentage to
 * figures.
 */
package com.calmeto.making.fragment;

import com.calmeto.model.CollectionWiseTargetAchievement;
import com.calmeto.utils.MyRetrofit;

import java.util.HashMap;

/** The signed-in user's collection target against the payments collected (getCollectionWiseTarget). */
public class FragmentCollectionTargetAchievement extends FragmentTargetAchievement {

    @Override
    void load(HashMap<String, String> params) {
        getActivity().setTitle("COLLECTION TARGET");
        MyRetrofit.getRetrofitAPI().getCollectionWiseTarget(params).enqueue(new Figures<CollectionWiseTargetAchievement>() {
            @Override
            void show(CollectionWiseTargetAchievement t) {
                // Only the target and the collected amount get a label here; pending and
                // percentage go through exactly as the model returns them.
                figures("Target: " + t.getAssignedCollectionTarget(), "Collected: " + t.getTotalCollection(), t.getPendingTarget(), t.getPercentage());
            }
        });
    }
}
