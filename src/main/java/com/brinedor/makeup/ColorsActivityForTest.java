/*
 * Fills a vertical container with one button per entry of the shared color map, five buttons to a
 * row. Each button is a fifth of the screen width, painted in its color, and labelled with its
 * name. Full rows are built first, then one last row takes the remainder, and both loops draw from
 * a single iterator.
 */
package com.brinedor.makeup;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.LinearLayout;

import io.monsterx.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import unnamed.MakeUpCategoryManager;

public class ColorsActivityForTest extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView( R.color.abc_search_url_text_selected);
		
		 LinearLayout mainlauyout = (LinearLayout)findViewById(com.calmedex.activity.R.id.container);
		 
		 
		 DisplayMetrics dm = new DisplayMetrics();    
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		 // Integer division drops the remainder, so a row can fall a few pixels short of full
		 // width; for example, 1080 / 5 = 216.
		 int  itemWidth = dm.widthPixels/5;
		 
		 HashMap<String, Integer> colors = MakeUpCategoryManager.getInstance().getColors();
		 
		 Set<Map.Entry<String, Integer>> set = colors.entrySet();
		 
		 
		 // For example, 12 colors give rownum 2 and tailnum 2: two rows of five, then a row of
		 // two. With a multiple of five, tailnum is 0 and the final row is added empty.
		 int rownum = colors.size()/5;
		 int tailnum = colors.size()%5;
		 
		 
		 // HashMap entry order is unspecified, so button order need not follow insertion order.
		 Iterator<Map.Entry<String, Integer>> coloriterator = set.iterator();
		 for (int i = 0; i < rownum; i++) {
			 LinearLayout llayout = new LinearLayout(this);// 创建一个LinearLayout对象
			 android.widget.LinearLayout.LayoutParams llayoutparms = new android.widget.LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			llayout.setLayoutParams(llayoutparms);
			llayout.setOrientation(LinearLayout.HORIZONTAL);
			mainlauyout.addView(llayout);
			 
			 
			for (int j = 0; j < 5; j++) {
				Map.Entry<String, Integer> next = coloriterator.next();
				String name = next.getKey();
				Integer color = next.getValue();
				
				int textcolor = Color.BLACK;
				// Dark colors get white text when the channel sum is below 100. For example,
				// 0x202020 sums to 32+32+32 = 96 and gets WHITE, while 0x404040 sums to 192 and
				// keeps BLACK.
				int sumcolor = Color.red(color) + Color.green(color)+Color.blue(color);
				if(sumcolor<100)
				{
					textcolor = Color.WHITE;
				}
				Button btn0  = new Button(this);
				btn0.setText(name);
				btn0.setTextColor(textcolor);
				btn0.setBackgroundColor(color);
				// The height is 50 raw pixels, not dp.
				LinearLayout.LayoutParams btlayoutparms = new LinearLayout.LayoutParams(itemWidth, 50);
				llayout.addView(btn0, btlayoutparms);
			}
		 }
		 
		 
		 LinearLayout llayout = new LinearLayout(this);// 创建一个LinearLayout对象
		 android.widget.LinearLayout.LayoutParams llayoutparms = new android.widget.LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		llayout.setLayoutParams(llayoutparms);
		llayout.setOrientation(LinearLayout.HORIZONTAL);
		mainlauyout.addView(llayout);
		 
		
		
		// Continues from the shared iterator and takes the tailnum entries left after the full
		// rows.
		for (int i = 0; i < tailnum; i++) {
			Map.Entry<String, Integer> next = coloriterator.next();
			String name = next.getKey();
			Integer color = next.getValue();

			int textcolor = Color.BLACK;
			int sumcolor = Color.red(color) + Color.green(color)+Color.blue(color);
			if(sumcolor<100)
			{
				textcolor = Color.WHITE;
			}
			
			Button btn0  = new Button(this);
			btn0.setText(name);
			btn0.setTextColor(textcolor);
			btn0.setBackgroundColor(color);
			LinearLayout.LayoutParams btlayoutparms = new LinearLayout.LayoutParams(itemWidth, 50);
			llayout.addView(btn0, btlayoutparms);
		}
		
		
	}
}
