/*
 * Renders a tree of Organization nodes and their Organization.Member entries as one expandable
 * list. Both item types use the same one-line layout, so convert chooses the text, the indentation
 * and the click behaviour by the item's class. Nodes open and close through the adapter's expand
 * and collapse; members get no click handler.
 */
package com.tencent.qcloud.ui;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * The organization tree as an expandable list: a tap on a node opens or closes it. Rows use the
 * platform's one-line list item, indented by depth.
 */
public class ExpandableItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public ExpandableItemAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(Organization.TYPE_NODE, android.R.layout.simple_list_item_1);
        addItemType(Organization.TYPE_MEMBER, android.R.layout.simple_list_item_1);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        float density = helper.itemView.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        if (item instanceof Organization) {
            final Organization node = (Organization) item;
            // A node with no children shows a blank marker. Otherwise the arrow shows whether the
            // node is open.
            boolean leaf = node.getSubItems() == null || node.getSubItems().isEmpty();
            helper.setText(android.R.id.text1, (leaf ? "  " : node.isExpanded() ? "▾ " : "▸ ") + node.label);
            // Each level adds one more 16 dp step. At density 2.0, level 2 gives a left padding of
            // 32 + 64 = 96 px.
            helper.itemView.setPadding(pad + node.getLevel() * pad, 0, pad, 0);
            helper.itemView.setOnClickListener(v -> {
                // Read at click time rather than bind time, because expanding or collapsing rows
                // above this one shifts its position.
                int position = helper.getAdapterPosition();
                if (node.isExpanded()) {
                    collapse(position);
                } else {
                    expand(position);
                }
            });
        } else if (item instanceof Organization.Member) {
            Organization.Member member = (Organization.Member) item;
            helper.setText(android.R.id.text1, member.realName + (member.mobile == null ? "" : "  " + member.mobile));
            helper.itemView.setPadding(pad + member.getLevel() * pad, 0, pad, 0);
            // Clears any listener left over from when this recycled view showed a node.
            helper.itemView.setOnClickListener(null);
        }
    }
}
