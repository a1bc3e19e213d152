/*
 * Shows one day's sleep record in detail and steps to the newer or older record. Once the goal
 * bar's FrameLayout is measured, loadRecord requests type 6 for the date given in the "sCLSJ"
 * argument, or with no date if there is none. The next and prev images request types 1 and 2
 * relative to the time of the shown record. Each response overwrites the shared fields, and
 * refreshViews redraws every value and resizes the percentage bar through setFlexible.
 */
package cn.lanroren.anyhealthee.me.healthdata.sleep;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.SleepAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class Sleep_RC_Fragment extends Fragment
{
	private ImageView next;
	private ImageView prew;
	private TextView textTime;
	private BaseActivity activity;
	private JSONObject response;
	/**
	 * CLSJ of the shown record; the next and previous requests are made relative to it.
	 */
	private String time;
	private TextView textQSSC;
	private TextView textWCSC;
	private TextView textQXSC;
	private TextView textRSSC;
	private TextView textSJSC;
	private TextView textSSSC;
	private TextView textXLSC;
	private TextView textWCMB;
	private TextView textMBSM;
	private FrameLayout fl_sleepWCMB;
	private int mbsm;
	private int sjsc;
	private int sssc;
	private int qxsc;
	private int qssc;
	private int rssc;
	private int xlsc;
	private double wcmb;
	/**
	 * Measured size of fl_sleepWCMB; it stays zero until the posted Runnable in onCreateView runs.
	 */
	private int flWidth;
    private int flHeight;
	private final SimpleDateFormat frmt=new SimpleDateFormat("yyyy-MM-dd");
	
	private void refreshViews()
	{
		try 
		{
			// Parsing and then formatting keeps only the yyyy-MM-dd part; if parsing fails, the
			// previous text stays.
			textTime.setText(frmt.format(frmt.parse(time)));
			
		} catch (ParseException e) {
			e.printStackTrace();
		}		
		textXLSC.setText(String.valueOf(xlsc));
		// MBSC is in seconds and shown as whole hours, e.g. 28800 gives 8. A value of 0 shows 8,
		// and the percentage below is computed against 8 hours as well.
		if(mbsm==0)
			textMBSM.setText("8");
		else
			textMBSM.setText(String.valueOf(mbsm/3600));
		wcmb=((double)sjsc/(mbsm==0?8*3600:mbsm))*100;
		textWCMB.setText(String.format("%.1f", wcmb)+"%");
		// QXSC and RSSC are shown even when zero, like the other durations.
		{
			// WCSC is shown as the sum of QXSC and SJSC.
			SleepAdapter.setTime(textWCSC, qxsc+sjsc,activity);
			SleepAdapter.setTime(textQXSC, qxsc,activity);
		}
		SleepAdapter.setTime(textQSSC, qssc,activity);
		SleepAdapter.setTime(textRSSC, rssc,activity);
		SleepAdapter.setTime(textSJSC, sjsc,activity);
		SleepAdapter.setTime(textSSSC, sssc,activity);
		// Runs after wcmb is recomputed above, because the bar width depends on it.
		setFlexible();
		
	}
	private void loadRecord(String ksrq,final int iGetType)
	{
		String params=null;
		// Without a date, the request carries only the type.
		if(ksrq==null)
			params="method=2012&iSJLX=10&iXM=1&iGetType="+iGetType;
		else
			params="method=2012&iSJLX=10&iXM=1&iGetType="+iGetType
					+"&dtTime="+ksrq;
			
		SFAccessQueue.getInstance().setOnJsonCall(activity, params+"&guid="+activity.getGUID(), "", true,true, new ISFDataListener() {
			
			public void handleJson(JSONObject jobj) {
				
				response=jobj;
				try {
					if(response!=null)
					{
						JSONObject jsonObject=response.getJSONObject("Value");
						time=jsonObject.optString("CLSJ");
						mbsm=jsonObject.optInt("MBSC",0);
						sjsc=jsonObject.optInt("SJSC",0);
						sssc=jsonObject.optInt("SSSC",0);
						qssc=jsonObject.optInt("QSSC",0);
						qxsc=jsonObject.optInt("QXSC",0);
						rssc=jsonObject.optInt("RSSC",0);
						// xlsc is read from the key XLCS.
						xlsc=jsonObject.optInt("XLCS",0);
						refreshViews();
					}
					else
					{
						// A null response is treated as no further record in that direction; type
						// 6 shows no message.
						if(iGetType==1)
						   activity.toast("已经是最新一条数据！");
						else if(iGetType==2)
						   activity.toast("已经是最后一条数据！");
					}
						
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int code, String msg) {
				activity.toast(msg);
				
			}

			@Override
			public void onSuccess(Object o) {
				handleJson((JSONObject)o);
				
			}
		});
		
		
	}
	private void setFlexible()
	{
		// The bar width is wcmb percent of flWidth. For example, with flWidth 600: wcmb 50 gives
		// 300, which is kept; wcmb 10 gives 60, which is raised to 90; wcmb 120 gives 720, which
		// is capped at 600.
		if(flWidth>(int)(flWidth*wcmb/100)&&(int)(flWidth*wcmb/100)>90)
		{
			FrameLayout.LayoutParams params=new FrameLayout.LayoutParams((int)(flWidth*wcmb/100), flHeight);
			textWCMB.setLayoutParams(params);
		}
		else if((int)(flWidth*wcmb/100)<=90)
		{
			FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(90, flHeight);
			textWCMB.setLayoutParams(params);
		}
		else
		{
			if(wcmb>=100)
			{
				FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(flWidth, flHeight);
				textWCMB.setLayoutParams(params);
			}
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=(BaseActivity) getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_hf_sleep_rc, container, false);
		if(getArguments()!=null)
			time=getArguments().getString("sCLSJ");
		
		prew=(ImageView) view.findViewById(R.id.hf_rc_prew);
		next=(ImageView) view.findViewById(R.id.hf_rc_next);
		textTime=(TextView) view.findViewById(R.id.txt_hf_rc_time);
		textQSSC=(TextView) view.findViewById(R.id.hf_sleep_rc_txt_QSSC);
		textWCMB=(TextView) view.findViewById(R.id.hf_sleep_rc_txt_WCMB);
		textQXSC=(TextView) view.findViewById(R.id.hf_sleep_rc_txt_QXSC);
		textRSSC=(TextView) view.findViewById(R.id.hf_sleep_rc_txt_RSSC);
		textSJSC=(TextView) view.findViewById(R.id.hf_sleep_rc_txt_SJSC);
		textWCSC=(TextView) view.findViewById(R.id.hf_sleep_rc_txt_WCSC);
		textXLSC=(TextView) view.findViewById(R.id.hf_sleep_rc_txt_XLSC);
		textSSSC=(TextView) view.findViewById(R.id.hf_sleep_rc_txt_SSSC);
		textMBSM=(TextView) view.findViewById(R.id.hf_sleep_rc_txt_MBSM);
		fl_sleepWCMB=(FrameLayout) view.findViewById(R.id.hf_sleep_rc_fl_WCMB);
		// Loading waits for layout so that flWidth and flHeight are known before setFlexible uses
		// them.
		fl_sleepWCMB.post(new Runnable() {
			
			@Override
			public void run() {
				flWidth=fl_sleepWCMB.getWidth();
				flHeight=fl_sleepWCMB.getHeight();
                loadRecord(time,6);
				
			}
		});
		
	    next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the last loaded time, so a click before the first response sends the
				// argument date, or no date.
				loadRecord(time,1);
				
			}
		});
        prew.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadRecord(time,2);
				
			}
		});
	
		return view;
	}

}
