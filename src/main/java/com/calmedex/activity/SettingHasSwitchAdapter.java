/*
 * Binds each SettingInfo to a row holding a title and a SlideSwitch, and saves each toggle through
 * PreferenceHelper.setSwitch under the item's key. Rows are recycled through a ViewHolder stored
 * in the row's tag. The switch's own tag carries the preference key, so the listener knows which
 * setting changed. Switching the real-beauty key on also shows a hint dialog, and switching the
 * sound key off shows a toast.
 */
package com.calmedex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.beautyui.gpuimage.sample.utils.SlideSwitch;
import com.calmedex.application.CalmedexApplication;

import java.util.ArrayList;

import unnamed.PreferenceHelper;
import unnamed.SettingInfo;

public class SettingHasSwitchAdapter extends BaseAdapter {
	
	/**
	 * The constructor replaces this empty default with the caller's list object itself, so the
	 * adapter reads whatever that list holds when it is asked.
	 */
	private ArrayList<SettingInfo> mInfoList = new ArrayList<SettingInfo>();
	private Context mContext;
	
	public SettingHasSwitchAdapter(Context context,ArrayList<SettingInfo> infoList){
		
		mInfoList = infoList;
		mContext = context;
	}
	
	@Override
	public int getCount() {

		return mInfoList.size();
	}

	@Override
	public Object getItem(int arg0) {

		return mInfoList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {

		// The position doubles as the id, so ids follow list order rather than staying fixed per
		// item.
		return arg0;
	}
	
	/**
	 * Stored as the row's tag so that a recycled row reuses its child views without calling
	 * findViewById again.
	 */
	static class ViewHolder{
        
		SlideSwitch switchButton;
		TextView titleView;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final SettingInfo info = mInfoList.get(position);
		ViewHolder holder;
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_setting_haswitch_item, null);
			holder = new ViewHolder();
			holder.switchButton = (SlideSwitch)convertView.findViewById(R.id.itemCheckedBtn);
			holder.titleView = (TextView) convertView.findViewById(R.id.itemHeadTxt);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.titleView.setText(info.title);
		// State and key are set on every bind, because a recycled row still shows the previous
		// item's values.
		holder.switchButton.setState(info.state);
		holder.switchButton.setTag(info.key);
		holder.switchButton.setSlideListener(new SlideSwitch.SlideListener() {

			@Override
			public void onOpen(View v) {

				// The key is read from the tag set during binding, so the listener acts on the
				// item this row currently shows.
				String key = (String) v.getTag();
				// The switch is saved before the dialog is built, so the new value is stored even
				// if the dialog is only dismissed.
				PreferenceHelper.setSwitch(key, CalmedexApplication.appContext, true);
				if (key.equals(PreferenceHelper.KEY_REALBEAUTY)) {
					final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
					dialog.setCanceledOnTouchOutside(false);
					// show() comes before setContentView so that the custom hint layout replaces
					// the content AlertDialog installs when first shown.
					dialog.show();
					View view = LayoutInflater.from(mContext).inflate(R.layout.hint_dialog_view, null);
					TextView title = (TextView) view.findViewById(R.id.title);
					title.setText(R.string.realbeauty_hint_title);
					TextView content = (TextView) view.findViewById(R.id.content);
					content.setText(R.string.realbeauty_hint_content);
					Button surebutton = (Button) view.findViewById(R.id.surebutton);
					surebutton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							dialog.dismiss();
						}
					});
					
					dialog.setContentView(view);
				}
			}

			@Override
			public void onClose(View v) {

				String key = (String) v.getTag();
				PreferenceHelper.setSwitch(key, CalmedexApplication.appContext, false);
				if(key.equals(PreferenceHelper.KEY_SOUND)){
					Toast toast = Toast.makeText(mContext, R.string.str_hint_no_close_sound,Toast.LENGTH_SHORT);
				
					// Offsets the toast down from the top by a third of the screen height, for
					// example 640 px on a 1920 px tall screen.
					toast.setGravity(Gravity.TOP,0, mContext.getResources().getDisplayMetrics().heightPixels/3);
					toast.show();
				}
						
			}
		});
		
		
		return convertView;
	}

}
