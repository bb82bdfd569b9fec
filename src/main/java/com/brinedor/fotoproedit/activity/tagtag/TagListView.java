/*
 * Inflates a tag picker made of a pinned-header list of tags, a text field for a new tag, a prompt
 * row that echoes the typed text, and a close button. Typing shows the prompt; pressing Done or
 * tapping the prompt submits the typed text, and tapping a content row submits that row's content.
 * Each submission stores a new deletable TagListItemInfo in TTagManager's history, then calls
 * onTagSubmit if a listener is set. The adapter starts empty, so rows appear only after
 * updateListData pulls them from TTagManager.
 */
package com.brinedor.fotoproedit.activity.tagtag;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmedex.activity.R;

import java.util.ArrayList;

public class TagListView extends LinearLayout {
	/**
	 * Calls go to the single listener set through setListener; with none set, submissions are
	 * still saved to history but no one is told.
	 */
	public interface TagListener {
		public void onTagSubmit(String content);

		public void onClose();
	}

	private PinnedHeaderListView tagListView;
	private TagListAdapter mAdapter;
	private EditText editTextTag;
	private TextView txtTagInput;
	private TextView btnTagClose;
	private Button btnMask;
	private FrameLayout tagInputLayout;
	private Context mContext;
	private TagListener mListener;
	private String mTagStr;

	public void setListener(TagListener listener) {
		mListener = listener;
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public TagListView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.view_tag_list, this, true);

		tagListView = (PinnedHeaderListView) findViewById(R.id.tag_list);
		editTextTag = (EditText) findViewById(R.id.txt_tag);
		// Makes the keyboard offer the Done action that the editor listener below checks for.
		editTextTag.setImeOptions(EditorInfo.IME_ACTION_DONE);
		btnTagClose = (TextView) findViewById(R.id.txt_tag_close);
		txtTagInput = (TextView) findViewById(R.id.txt_input_tag);
		tagInputLayout = (FrameLayout) findViewById(R.id.ly_tag_input);
		txtTagInput.setTextColor(Color.GRAY);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated against the list for its layout parameters but not attached, since the list
		// takes it as its pinned header instead.
		View header = inflater.inflate(R.layout.view_tag_list_header,
				tagListView, false);
		tagListView.setPinnedHeader(header);

		mAdapter = new TagListAdapter(mContext);
		tagListView.setAdapter(mAdapter);
		// The adapter also listens to scrolling so the pinned header tracks the first visible row.
		tagListView.setOnScrollListener(mAdapter);

		editTextTag.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = s.toString();
				// Non-empty text shows the prompt row with a fixed label before the text; clearing
				// the field hides the row again.
				if (text.length() > 0) {
					String inputStr = "添加一个新标签: " + text;
					tagInputLayout.setVisibility(View.VISIBLE);
					txtTagInput.setText(inputStr);
				} else {
					txtTagInput.setText("");
					tagInputLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		editTextTag
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							TagListView.this.returnTagData();
						}
						// Returns false so the action is not reported as handled.
						return false;
					}
				});
		txtTagInput.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TagListView.this.returnTagData();
			}
		});
		tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard before acting on the tapped row.
				imm.hideSoftInputFromWindow(getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				TagListItemInfo tagDataItem = mAdapter.getListData(position);
				// Type 0 rows are section titles and are ignored, and an empty content string
				// submits nothing.
				if (tagDataItem != null && tagDataItem.typeId != 0) {
					String tagStr = tagDataItem.getContent();
					if (tagStr.length() > 0) {
						// The saved entry gets an empty title, type 1 and a delete button,
						// matching how history rows are shown.
						TagListItemInfo listItem = new TagListItemInfo("",
								tagStr, 1, true);
						TTagManager.instance().addBasicHistoryToArray(listItem);
						if (mListener != null) {
							mListener.onTagSubmit(tagStr);
						}
					}
				}
			}
		});
		btnTagClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClose();
				}
			}
		});
	}

	/**
	 * Submits the typed text unless it is empty, then clears the prompt label; the text field
	 * keeps its contents until updateListData clears it.
	 */
	private void returnTagData() {
		String tagStr = editTextTag.getText().toString();
		if (tagStr.length() > 0) {
			TagListItemInfo listItem = new TagListItemInfo("", tagStr, 1,
					true);
			TTagManager.instance().addBasicHistoryToArray(listItem);
			if (mListener != null) {
				mListener.onTagSubmit(tagStr);
			}
		}
		txtTagInput.setText("");
	}

	public void updateListData() {
		ArrayList<TagListItemInfo> tagDataArray = new ArrayList<TagListItemInfo>();

		// Row order: online tags first, then, only when history is non-empty, a type 0 title row
		// followed by the history entries; with 3 online and 2 history tags there are 6 rows and
		// the title sits at index 3.
		if (TTagManager.instance().getBasicOnlineArray().size() > 0) {
			tagDataArray.addAll(TTagManager.instance().getBasicOnlineArray());
		}
		if (TTagManager.instance().getBasicHistoryArray().size() > 0) {
			TagListItemInfo listItem = new TagListItemInfo(getResources()
					.getText(R.string.tag_history).toString(), "", 0, false);
			tagDataArray.add(listItem);
			tagDataArray.addAll(TTagManager.instance().getBasicHistoryArray());
		}
		mAdapter.setListData(tagDataArray);
		// Hides the prompt and empties the field so each refresh starts with no pending input.
		tagInputLayout.setVisibility(View.GONE);
		editTextTag.setText("");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child takes are consumed here instead of being passed to the parent.
		return true;
	}
}
