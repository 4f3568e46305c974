/*
 * Holds one coupon list row view and returns its eight child views: five text views for name,
 * title, description, distance and price, and three image views. Every getter runs findViewById on
 * baseView again and keeps the result in its field, so each field holds only what the latest call
 * found.
 */
package com.taltato.adapter.viewcache;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltato.activity.R;

/**
 * the couponListAdapter cache.
 *
 */
public class ViewCache {
	private TextView name;//优惠券名字
	private TextView title;//优惠券抬头
	private TextView des;//优惠券紫色背景描述
	private TextView distance;//优惠券距离
	private TextView prc;//优惠券现金抵值
	private ImageView hot;//优惠券是否为热点
	private ImageView imageView;//带下拉更新的imageview图标
	private ImageView typei;//优惠券属性图标

	public View baseView;

	public ViewCache(View baseView) {
		this.baseView = baseView;
	}

	public TextView getName() {
		name = (TextView) baseView.findViewById(R.id.name);
		return name;
	}
	public TextView getTitle() {
		title = (TextView) baseView.findViewById(R.id.title);
		return title;
	}
	public TextView getDes() {
		des = (TextView) baseView.findViewById(R.id.des);
		return des;
	}

	public ImageView getImageView() {
		imageView = (ImageView) baseView.findViewById(R.id.image);
		return imageView;
	}
	public ImageView getImageViewtypei() {
		typei = (ImageView) baseView.findViewById(R.id.typei);
		return typei;
	}
	/**
	 * Looks up R.id.dis, a shorter id than the getter name.
	 */
	public TextView getDistance(){
		distance = (TextView) baseView.findViewById(R.id.dis);
		return distance;
	}

	public ImageView getHot(){
		hot = (ImageView) baseView.findViewById(R.id.hot);
		return hot;
	}
	/**
	 * Looks up R.id.price for the prc field.
	 */
	public TextView getPrc() {
		prc = (TextView)baseView.findViewById(R.id.price);
		return prc;
	}
}
