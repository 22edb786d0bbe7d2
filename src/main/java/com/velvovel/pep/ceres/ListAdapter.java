/*
 * Binds each entry of the FragmentHistory's history list to a row inflated from the cell layout,
 * caching that row's views in a ViewHolderItem stored as the row's tag. getView copies five text
 * fields from the entry, then picks a background tint and a status text color from the entry's
 * status string.
 */
package com.velvovel.pep.ceres;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ListAdapter extends BaseAdapter {
	FragmentHistory main;
    ListAdapter(FragmentHistory main){
    	this.main = main;
    }
    @Override
    public int getCount() {
    	
        // Positions passed to getView run from zero to this size minus one and index the same
        // history list.
        return main.history.size();
    }
 
    @Override
    public Object getItem(int position) {
        return null;
    }
 
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * Caches the row's child views so findViewById runs once per inflated row instead of on every
     * bind.
     */
    static class ViewHolderItem {
    	 
        TextView tanggal;
        TextView judul;
        TextView requestor;
        TextView status;
        TextView id_request;
        RelativeLayout relative;
    }
  
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	 ViewHolderItem holder = new ViewHolderItem();
        // Only a newly inflated row does the lookups and attaches the holder; a recycled row
        // already carries its holder as its tag.
        if (convertView == null) {
        	 LayoutInflater inflater = (LayoutInflater) main.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             convertView = inflater.inflate(R.layout.cell, null);
            holder.relative = convertView.findViewById(R.id.holder);
            holder.tanggal = convertView.findViewById(R.id.tanggal);
            holder.judul = convertView.findViewById(R.id.judul);
            holder.requestor = convertView.findViewById(R.id.requestor);
            holder.status = convertView.findViewById(R.id.status);
            holder.id_request = convertView.findViewById(R.id.id_request);
            convertView.setTag(holder);
        }
        else
        {
        	holder = (ViewHolderItem) convertView.getTag();
        }
        
        holder.tanggal.setText(main.history.get(position).tanggal);
        holder.judul.setText(main.history.get(position).judul);
        holder.requestor.setText(main.history.get(position).requestor);
        holder.status.setText(main.history.get(position).status);
        holder.id_request.setText(main.history.get(position).id_request);
        
        
        	// The colors are set again on every call because a recycled row still shows those of
        	// the entry it last displayed. The status must be non-null, since equals is called on
        	// it. Matching is exact and case-sensitive, so any other value keeps the grey
        	// background and black text.
        	String status = main.history.get(position).status;
        	String colors  = "#CCCCCC";
        	String textcolors  = "#000000";
        	if (status.equals("Proposed")) {
        		colors  = "#e2f3fb";
        		textcolors = "#0a83bc";
        	}
        	else if (status.equals("Completed"))
        	{
        		colors  = "#dffbe1";
        		textcolors = "#065e0a";
        		
        	}
        	else if (status.equals("Declined")) {
        		colors  = "#f9e4e3";
        		textcolors = "#bc120a";
        	}
        	else if (status.equals("Accepted")) {
        		colors  = "#f9e6d4";
        		textcolors = "#ff8003";
        	}
        	else if (status.equals("In Progress - Vendor")) {
        		colors  = "#f9f9d4";
        		textcolors = "#780389";
        	}
        	else if (status.equals("In Progress - GS Staff")) {
        		colors  = "#f9f9d4";
        		textcolors = "#780389";
        	}
        	holder.status.setTextColor(Color.parseColor(textcolors));
        	// DARKEN keeps, per channel, the darker of the drawable and the tint, so a light tint
        	// such as the Completed value can only darken the cell background, never lighten it.
        	holder.relative.getBackground().setColorFilter(Color.parseColor(colors), PorterDuff.Mode.DARKEN);

        return convertView;
    }

   
}
