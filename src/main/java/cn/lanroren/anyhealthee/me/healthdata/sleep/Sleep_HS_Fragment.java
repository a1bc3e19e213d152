/*
 * Pages through past sleep records five rows at a time and shows them both as a list and as a
 * two-line chart of SJSC against MBSC. onCreateView wires up the list, adapter and footer and
 * calls loadPage(0). Each response is parsed by parseItem into itemList, which the adapter and
 * refreshChart share, so list and chart grow together. Scrolling to the footer while idle
 * schedules the next loadPage from the adapter's count, guarded by the loading flag. Tapping a row
 * passes its date to the host through SleepFragmentCallBack and checks the RC tab, which opens
 * that day's detail.
 */
package cn.lanroren.anyhealthee.me.healthdata.sleep;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.SleepAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.chart.SFChart;
import cn.lanroren.anyhealthee.model.SleepHSItem;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.GraphicalView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sleep_HS_Fragment extends Fragment  implements AbsListView.OnScrollListener
{
	private SFChart chart=new SFChart();
	private View rootView;
	private LinearLayout chartLayout;
	private ListView listView;
	private GraphicalView chartView;
	private List<double[]> series = new ArrayList<double[]>();
	private  String[] labels;
	private TextView noChartText;
	private TextView noDataText;
	private JSONArray items;
	private JSONObject response;
	private RadioButton rcRadio;
	/**
	 * RowCount from the latest response; it decides how many rows a page holds and when the footer
	 * is removed.
	 */
	private int totalCount;
	private BaseActivity activity;
	private Handler handler=new Handler();
	private View footerView;
	private TextView loadText; 
	private ProgressBar loadProgress;
	/**
	 * Position of the last visible row, footer included; it equals adapter.getCount() when the
	 * footer is on screen.
	 */
	private int lastVisibleIndex;
	/**
	 * Set before a page is scheduled and cleared on both response paths, so idle scroll events
	 * cannot start overlapping loads.
	 */
	private boolean loading;
	private SleepAdapter adapter;
	private String startTime;
	private String endTime;
	private SleepFragmentCallBack callback;
	private final SimpleDateFormat ffrmt=new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
	/**
	 * Backs both the adapter and the chart; it is only appended to, so each page adds to what is
	 * already shown.
	 */
	private List<SleepHSItem> itemList=new ArrayList<SleepHSItem>();
	
	private void refreshChart(){
		if(totalCount>0)
			noChartText.setVisibility(View.GONE);
		else
			noChartText.setVisibility(View.VISIBLE);
		if(chartView!=null)
		{
			// The old chart is removed so that each refresh leaves exactly one chart in the
			// layout.
			chartLayout.removeView(chartView);
		}
		series.clear();
		double[] xy1=new double[itemList.size()];
		double[] xy2=new double[itemList.size()];
		labels=new String[itemList.size()];
		for(int i=0;i<itemList.size();i++)
		{
			// The label takes sCLSJ from character 5 onward, then "-" and sCLSJ_D, so a
			// seven-character sCLSJ contributes its last two characters before the day.
			labels[i]=itemList.get(i).getsCLSJ().substring(5)+"-"+itemList.get(i).getsCLSJ_D();
			xy1[i]=itemList.get(i).getiSJSC();
			xy2[i]=itemList.get(i).getiMBSC();
		}
		
	    series.add(xy1);
	    series.add(xy2);
	    
   
		// The first array is drawn as SJSC and the second as MBSC, with one point per list
		// position.
		chartView=chart.GetSJSCLineChart(activity, series, labels, new String[]{"睡眠时长","睡眠目标"});
		chartLayout.addView(chartView);
		
	}
	
	private void parseItem(int i)
	{
		SleepHSItem item=new SleepHSItem();
		try {
			// i is the index within the returned page, not the overall row number.
			JSONObject jsonObject=items.getJSONObject(i);
			int sjsc=jsonObject.optInt("SJSC");
			int mbsc=jsonObject.optInt("MBSC");
			String clsj=jsonObject.optString("CLSJ");
			item.setiSJSC(sjsc);
			// CLSJ must be at least 10 characters long; its first 7 characters and characters 8–9
			// are stored separately and joined again for chart labels and for the date passed to
			// the RC screen.
			item.setsCLSJ(clsj.substring(0, 7));
			item.setsCLSJ_D(clsj.substring(8, 10));
			// Percent of goal, e.g. 25200 over 28800 gives 87.5; an MBSC of 0 is taken as 8 hours,
			// as in Sleep_RC_Fragment.
			item.setWCBFB((double)sjsc/(mbsc==0?8*3600:mbsc)*100);
			item.setiMBSC(mbsc);
			itemList.add(item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void loadPage(final int startRowIndex,boolean showDialog)
	{
		// maximumRows=5 matches the page size assumed in handleJson; dtJSSJ carries only today's
		// date, with no time part.
		String params="method=2013&iSJLX=10&iXM=1"+"&dtKSSJ="+startTime+"&dtJSSJ="+endTime
				+"&guid="+activity.getGUID()+"&startRowIndex="+startRowIndex+"&maximumRows=5";
		if(showDialog)
			DialogUtil.showProgressDialog(activity, R.anim.progress_circular, getResources().getString(R.string.Loading));
		SFAccessQueue.getInstance().setOnJsonCall(activity, params, "", true,true, new ISFDataListener() {
			
			public void handleJson(JSONObject jobj) {
				response=jobj;
				try {
					if(response!=null&&response.getBoolean("Result"))
					{
						
						totalCount=response.getInt("RowCount");
						items=response.getJSONArray("Value");
						// If more rows remain after this page, a full page of 5 is parsed;
						// otherwise only the remainder is. For example, RowCount 12 with
						// startRowIndex 10 parses page entries 0 and 1.
						if(totalCount>(startRowIndex+5))
						{
							for(int i=0;i<5;i++)
							{
								parseItem(i);
							}
						}
						else
						{
							for(int i=startRowIndex;i<totalCount;i++)
							{
								parseItem(i-startRowIndex);
							}
						}
						adapter.notifyDataSetChanged();
						refreshChart();
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				finally
				{
					// Placed in finally so the flag and dialog are reset after a success, a false
					// Result or a JSON error.
					loading=false;
					DialogUtil.removeDialog(activity);
				}
				
			}

			

			@Override
			public void onFailure(int code, final String msg) {
				loading=false;
				DialogUtil.removeDialog(activity);
				activity.toast(msg);
			}

			@Override
			public void onSuccess(Object o) {
				handleJson((JSONObject)o);
				
			}
		});
	}

	public interface SleepFragmentCallBack
	{
		public void SetBundleToActivity(Bundle bundle);
	}
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// callback stays null if the host activity does not implement the interface.
		if(activity instanceof SleepFragmentCallBack)
		{
			callback=(SleepFragmentCallBack) activity;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Date date=Calendar.getInstance().getTime();
		endTime=ffrmt.format(date);
		// The request range runs from this fixed start string to today's date formatted as
		// yyyy-MM-dd.
		startTime="2010-01-01 00:00:00";
		activity=(BaseActivity) getActivity();
		
		

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_hf_sleep_hs, container, false);
		chartLayout=(LinearLayout) rootView.findViewById(R.id.hf_sleep_hs_chartLayout);
		
	
		
		footerView=inflater.inflate(R.layout.refreshview, null);
		loadProgress=(ProgressBar) footerView.findViewById(R.id.pgBarLoad);
		loadText=(TextView)footerView.findViewById(R.id.txtLoad);
		
		noChartText=(TextView)rootView.findViewById(R.id.nosleepHSChart);
		noDataText=(TextView)rootView.findViewById(R.id.nosleepHSData);
		listView=(ListView) rootView.findViewById(R.id.hf_sleep_hs_lv);
		// Looked up in the host's layout, not this fragment's, so the host's content view must
		// already be set.
		rcRadio=(RadioButton) getActivity().findViewById(R.id.rb_hf_sleep_rc);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0,final View arg1, final int arg2,
					final long arg3)
			{
				SleepHSItem it=(SleepHSItem) arg0.getItemAtPosition(arg2);
				if(it==null)
					return;
				Bundle bundle=new Bundle();
				bundle.putString("sCLSJ", it.getsCLSJ()+"-"+it.getsCLSJ_D());
				// The host stores the Bundle before the RC tab is checked, because the tab switch
				// is what consumes it.
				callback.SetBundleToActivity(bundle);
				rcRadio.setChecked(true);
				
			}
			
		});
		listView.setEmptyView(noDataText);
		adapter=new SleepAdapter(activity,itemList);
		// The footer is added before setAdapter so the list wraps it together with the adapter.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		loadPage(0,true);
		
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callback=null;

	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		if(totalCount>0)
		{
			// arg1 is the first visible position and arg2 the number of visible rows.
			lastVisibleIndex=arg1+arg2-1;
			// arg3 counts the rows plus the footer, so RowCount+1 means every row is loaded; the
			// toast appears only when more than one page was needed.
			if(arg3==(totalCount+1))
			{
				listView.removeFooterView(footerView);
				if(arg3>5)
					Toast.makeText(activity, "全部加载完成！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&lastVisibleIndex==adapter.getCount()&&!loading)
		{
			loading=true;
			loadText.setVisibility(View.VISIBLE);
			loadProgress.setVisibility(View.VISIBLE);
			Runnable run=new Runnable() {
				
				@Override
				public void run() {
					// The next page starts at the number of rows already shown; the 1-second delay
					// lets the footer's loading text appear first.
					int startRowIndex=adapter.getCount();
					loadPage(startRowIndex,false);	
					loadText.setVisibility(View.GONE);
					loadProgress.setVisibility(View.GONE);
				}
			};
			handler.postDelayed(run, 1000);
		}
	}
}
