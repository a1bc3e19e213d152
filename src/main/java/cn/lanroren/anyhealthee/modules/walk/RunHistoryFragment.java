/*
 * Lists every stored workout and opens its map track when tapped. onCreateView binds the list,
 * attaches the empty-state text and loads all rows from DataHelper into a RunHistoryAdapter. A tap
 * passes that row's id to WalkTrackMapActivity as the workoutid extra.
 */
package cn.lanroren.anyhealthee.modules.walk;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.RunHistoryAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.data.DataHelper;

import java.util.HashMap;
import java.util.List;

/**
 * Name：跑步历史界面
 */
public class RunHistoryFragment extends Fragment{
    private BaseActivity activity;
    /**
     * The same list is handed to the adapter, so a tapped position indexes straight into it.
     */
    private List<HashMap<String,String>> workouts=null;
    private ListView listView;
    private RunHistoryAdapter adapter;
    private TextView emptyView;

    private void loadWorkouts(){
        // Loaded only when the view is created, so new workouts appear after the view is rebuilt.
        // A null result leaves the list without an adapter, and ListView then shows the empty
        // view.
        workouts=DataHelper.getAllWorkouts(activity);
        if(workouts!=null){
            adapter=new RunHistoryAdapter(workouts,activity);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=(BaseActivity)getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_runhistory,container,false);
        listView=(ListView)view.findViewById(R.id.lvRunHistory);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent(activity, WalkTrackMapActivity.class);
                // The id column is held as text and parsed to an int for the extra.
                intent.putExtra("workoutid",Integer.parseInt(workouts.get(i).get("id")));
                startActivity(intent);
            }
        });
        emptyView=(TextView)view.findViewById(R.id.txtNoData);
        listView.setEmptyView(emptyView);
        loadWorkouts();
        return view;
    }
}
