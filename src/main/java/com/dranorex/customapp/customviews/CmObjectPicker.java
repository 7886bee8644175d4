/*
 * Picker that cycles through a fixed array of wrapped values with previous and next buttons,
 * wrapping around at both ends, and shows the current value as text. Button clicks move the index,
 * update the text and then notify the listener; setItems and setCurrentItem change the selection
 * without notifying. Until setItems is called it holds an empty array, so the buttons do nothing.
 */
package com.dranorex.customapp.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import resources.LayoutRes;
import resources.ViewIds;

public class CmObjectPicker extends LinearLayout implements View.OnClickListener{
	private PickerTextView valueView;
	private OnItemChangedListener itemListener;
	private int currentIndex;
	private PickerItem currentItem;
	private PickerItem[] items=new PickerItem[0];

	public static interface OnItemChangedListener{
		public void onItemChanged(CmObjectPicker picker,PickerItem item);
	}
	public static class PickerItem{
		private final Object value;
		PickerItem(Object value){
			this.value=value;
		}
		/**
		 * Wraps each value in order; the result has the same length as values.
		 */
		public static PickerItem[] wrapAll(Object[] values){
			PickerItem[] items=new PickerItem[values.length];
			for(int i=0;i<values.length;i++) items[i]=new PickerItem(values[i]);
			return items;
		}
		public Object getValue(){
			return value;
		}
		@Override
		public String toString(){
			// Boxed Long and Integer values are turned into text by concatenation; other values
			// use their own toString and must be non-null.
			if(value instanceof Long||value instanceof Integer) return ""+value;
			return value.toString();
		}
	}

	public CmObjectPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(LayoutRes.pickerLayout,this,true);
	}
	private void next(){
		if(items.length>0){
			// With 3 items, next from index 2 goes to 0, and previous from 0 goes to 2.
			setCurrentItem(currentIndex==items.length-1?0:currentIndex+1);
			notifyItemChanged();
		}
	}
	private void notifyItemChanged(){
		if(itemListener!=null) itemListener.onItemChanged(this,currentItem);
	}
	private void previous(){
		if(items.length>0){
			setCurrentItem(currentIndex==0?items.length-1:currentIndex-1);
			notifyItemChanged();
		}
	}
	private void updateValueText(){
		if(items.length>0) {
			valueView.setText(currentItem.toString());
		}
	}
	public int getCurrentIndex(){
		return currentIndex;
	}
	@Override
	public void onClick(View view){
		int id=view.getId();
		if(id==ViewIds.previousButton) previous();
		else if(id==ViewIds.nextButton) next();
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		valueView=findViewById(ViewIds.valueView);
		((CmOvalIButton)findViewById(ViewIds.previousButton)).setOnClickListener(this);
		((CmOvalIButton)findViewById(ViewIds.nextButton)).setOnClickListener(this);
	}
	/**
	 * index must lie in 0..items.length-1.
	 */
	public void setCurrentItem(int index){
		currentItem=items[index];
		currentIndex=index;
		updateValueText();
	}
	/**
	 * items must be non-empty, since index 0 is selected at once.
	 */
	public void setItems(PickerItem[] items){
		this.items=items;
		setCurrentItem(0);
	}

	public void setOnItemChangedListener(OnItemChangedListener listener){
		itemListener=listener;
	}
}
