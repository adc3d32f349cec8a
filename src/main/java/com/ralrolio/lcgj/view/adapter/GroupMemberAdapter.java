/*
 * Binds a list of GroupMemberBean entries to rows that show a name and a bracketed city code, with
 * a letter header above the first row of each letter group. For each row, getView asks
 * getSectionForPosition for the row's section value, which is the first character of its sort
 * letters. It then asks getPositionForSection for the first index with that value, and shows the
 * header only when the two indexes match. Rows sharing a letter sit under one header only when the
 * list is ordered by sort letters. updateMembers swaps the list and redraws.
 */
package com.ralrolio.lcgj.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.GroupMemberBean;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter implements SectionIndexer {

    private List<GroupMemberBean> members = null;
    private Context context;

    /**
     * Keeps the caller's list by reference, not a copy; getCount reads its size, so a null list
     * fails on first use.
     */
    public GroupMemberAdapter(Context mContext, List<GroupMemberBean> list) {
        this.context = mContext;
        this.members = list;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     * @param list
     */
    public void updateMembers(List<GroupMemberBean> list) {
        // Replacing the reference alone is not enough; notifyDataSetChanged makes the ListView
        // call getCount and getView again.
        this.members = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so the id of an entry changes whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {

        final MemberViewHolder viewHolder;

        final GroupMemberBean mContent = members.get(position);
        // A null view means there is no recycled row: inflate the layout once and cache its three
        // TextViews in a holder tagged on the view, so later reuse skips findViewById.
        if (view == null) {
            viewHolder=new MemberViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.activity_group_member_item, null);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
            viewHolder.code = (TextView) view.findViewById(R.id.code);
            view.setTag(viewHolder);
        }else{

            viewHolder= (MemberViewHolder) view.getTag();
        }

        // 根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);

        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            // Example: with sort letters A, A, B the section values are 'A', 'A', 'B'; position 0
            // and position 2 match their lookups and show headers A and B, while position 1 looks
            // up 0 and stays hidden.
            viewHolder.catalog.setVisibility(View.VISIBLE);
            viewHolder.catalog.setText(mContent.getSortLetters());
        } else {
            // Hiding is needed because a recycled view may still show the header of an earlier
            // row.
            viewHolder.catalog.setVisibility(View.GONE);
        }

        viewHolder.title.setText(this.members.get(position).getName());
        viewHolder.code.setText("("+this.members.get(position).getCity_code()+")");

        return view;

    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the first character's int code without changing case; an empty sort string
        // throws StringIndexOutOfBoundsException.
        return members.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Scans from the top on every call and returns the first index whose upper-cased first
        // sort letter equals the section, so each drawn row costs a pass over the list; returns -1
        // when nothing matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = members.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * 提高listView效率
     *
     */
    static final class MemberViewHolder{
        /**
         * Only catalog, the group header, changes visibility between rows.
         */
        TextView catalog;
        TextView title;
        TextView code;

    }
}
