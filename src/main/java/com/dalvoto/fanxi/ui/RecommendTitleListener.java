/*
 * Opens QualityActivity for the stored type when the view is clicked.
 */
package com.dalvoto.fanxi.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalvoto.fanxi.bean.TypeAndResourceBo;

public class RecommendTitleListener implements View.OnClickListener {
	private Context mParentContext;
	private TypeAndResourceBo mType;
	
	public RecommendTitleListener(Context context, TypeAndResourceBo type) {
		mParentContext = context;
		mType = type;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(mParentContext, QualityActivity.class);
		// QualityActivity reads this extra back as a Serializable under the same key and needs it
		// to be present.
		intent.putExtra("type", mType);
		mParentContext.startActivity(intent);
	}
}
