/*
 * Routes RecyclerView's create and bind callbacks to two overridable hooks, createBaseViewHolder
 * and bindBaseViewHolder, and holds each row in the nested BaseViewHolder. As written it reports
 * zero items, so RecyclerView requests no rows until a subclass overrides getItemCount and returns
 * real holders from createBaseViewHolder.
 */
package com.ralrolio.lcgj.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 基类 RecyclerAdapter</br>
 * （继承RecyclerView.Adapter，并使用静态类型）
 */
public class BaseRecyclerAdapter
		extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder> {

	@Override
	public int getItemCount() {
		return 0;
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createBaseViewHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
		bindBaseViewHolder(viewHolder, position);
	}
	
	/**
	 * 创建ViewHolder视图
	 * @param viewGroup 父布局
	 * @param viewType 视图类型
	 */
	public BaseViewHolder createBaseViewHolder(ViewGroup viewGroup, int viewType){
		return null;
	}
	
	
	/**
	 * 为viewHolder中的控件绑定数据
	 * @param position item的position位置
	 */
	public void bindBaseViewHolder(BaseViewHolder viewHolder, int position){
		
	}
	

	public static class BaseViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Protected, so only subclasses or classes in this package can build a holder around an
		 * item view.
		 */
		protected BaseViewHolder(View itemView) {
			super(itemView);
		}

	}

}
