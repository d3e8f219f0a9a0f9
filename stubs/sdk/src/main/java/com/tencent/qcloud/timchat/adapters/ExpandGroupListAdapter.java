// Stand-in for com.tencent.qcloud.timchat.adapters.ExpandGroupListAdapter (Tencent IM demo "timchat"
// module): friend groups and their friends for an ExpandableListView. Rows are built in code; group ""
// shows the app's string default_group_name.
package com.tencent.qcloud.timchat.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.tencent.qcloud.timchat.model.FriendProfile;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ExpandGroupListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<String> groups;
    private final Map<String, List<FriendProfile>> friends;

    public ExpandGroupListAdapter(Context context, List<String> groups, Map<String, List<FriendProfile>> friends) {
        this.context = context;
        this.groups = groups;
        this.friends = friends;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : row(parent.getContext(), 16, true);
        String name = groups.get(groupPosition);
        if (name.isEmpty()) {
            int id = parent.getContext().getResources().getIdentifier("default_group_name", "string", parent.getContext().getPackageName());
            if (id != 0) name = parent.getContext().getString(id);
        }
        view.setText(name + " (" + getChildrenCount(groupPosition) + ")");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : row(parent.getContext(), 15, false);
        view.setText(children(groupPosition).get(childPosition).getName());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private List<FriendProfile> children(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= groups.size()) return Collections.emptyList();
        List<FriendProfile> list = friends.get(groups.get(groupPosition));
        return list == null ? Collections.<FriendProfile>emptyList() : list;
    }

    private static TextView row(Context context, int sp, boolean bold) {
        TextView view = new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        view.setPadding(bold ? (int) (36 * density) : (int) (48 * density), pad, pad, pad);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        if (bold) view.setTypeface(Typeface.DEFAULT_BOLD);
        return view;
    }
}
