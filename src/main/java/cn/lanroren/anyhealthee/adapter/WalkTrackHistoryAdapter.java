package cn.lanroren.anyhealthee.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * 跑步轨迹历史适配器: the workout rows of RunHistoryAdapter. The user's photo id is not shown.
 */
public class WalkTrackHistoryAdapter extends RunHistoryAdapter {

    public WalkTrackHistoryAdapter(List<HashMap<String, String>> workouts, Context context, String photoId) {
        super(workouts, context);
    }
}
