/*
 * Shows the images of one folder as grid cells with a checkbox each, decoding thumbnails off the
 * main thread through Util and remembering checked positions across view recycling. A tap on a
 * cell is handed to the OnItemClickClass together with that cell's checkbox, and any change of
 * that checkbox records the new state for the position.
 */
package com.talletia.weidian.demo;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.talletia.weidian.R;

import java.util.List;

/**
 * 一个文件夹中的图片格子，点击交给 OnItemClickClass
 */
public class ImgsAdapter extends BaseAdapter {

    public interface OnItemClickClass {
        /**
         * Receives the tapped cell, its position in the data list and its checkbox, which the
         * implementer can toggle.
         */
        void onItemClick(View v, int position, CheckBox checkBox);
    }

    private Context context;
    private List<String> data;
    private OnItemClickClass onItemClickClass;
    private Util util;
    // 各位置的选中状态，复用行时恢复
    private SparseBooleanArray checked = new SparseBooleanArray();

    public ImgsAdapter(Context context, List<String> data, OnItemClickClass onItemClickClass) {
        this.context = context;
        this.data = data;
        this.onItemClickClass = onItemClickClass;
        // One Util serves the adapter, starting a separate background decode for each bound cell.
        util = new Util(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.imgsitem, parent, false);
            holder = new Holder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
            // 勾选由点击整格处理
            holder.checkBox.setClickable(false);
            // Not focusable either, so the checkbox takes neither the tap nor focus away from the
            // cell.
            holder.checkBox.setFocusable(false);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final String path = data.get(position);
        // The old listener is removed first; otherwise restoring the state of a recycled cell
        // would write it into the position the cell showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checked.get(position));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked.put(position, isChecked);
            }
        });
        // Cleared so a recycled cell does not show its previous image while the new one decodes.
        holder.imageView.setImageBitmap(null);
        // The path tag lets the callback below tell whether the cell still shows this image.
        holder.imageView.setTag(path);
        util.imgExcute(holder.imageView, new ImgCallBack() {
            @Override
            public void resultImgCall(ImageView imageView, Bitmap bitmap) {
                // 行已复用给别的图片时不再设置
                if (path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }, path);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickClass.onItemClick(v, position, holder.checkBox);
            }
        });
        return convertView;
    }

    private static class Holder {
        ImageView imageView;
        CheckBox checkBox;
    }
}
