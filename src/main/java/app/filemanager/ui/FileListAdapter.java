/*
 * Binds a list of FileItem objects to rows of a file browser list, reusing row views through a
 * ViewHolder. Each row shows the name and a detail line: the item count and size for folders, or
 * the modified time and size for files. Files get an icon chosen by their extension; jpg and png
 * files are loaded through the ImageLoader from the item URI. Each row checkbox carries its row
 * position in its tag so a click can update the matching item, although getView hides every
 * checkbox.
 */
package app.filemanager.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.filemanager.res.LayoutIds;
import app.filemanager.res.ResourceConstants;
import app.filemanager.res.ViewIds;
import app.imageloader.ImageLoader;
import com.norritec.fm_saf.FileItem;

public class FileListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	Context context;
	/**
	 * The backing list, holding FileItem objects; setItems swaps it, and the caller must call
	 * notifyDataSetChanged afterwards for the list to redraw.
	 */
	ArrayList items;
	public ImageLoader imageLoader;

	public FileListAdapter(Context context, ArrayList mList) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.items = mList;
		imageLoader = new ImageLoader(context, true);
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

	/**
	 * One shared listener for every row; the row is identified through the tag on the clicked
	 * checkbox.
	 */
	View.OnClickListener checkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			onCheckChanged(view);
		}
	};

	public void onCheckChanged(View view) {
		CheckBox chk = (CheckBox) view;
		// The tag is the position stored by getView, so it always points to the row the checkbox
		// was last bound to.
		int nPos = (int) view.getTag();
		FileItem item = (FileItem) items.get(nPos);
		item.setChecked(chk.isChecked());
		items.set(nPos, item);
		// Redraws every row so the checkboxes match the updated items.
		notifyDataSetChanged();
	}

	/**
	 * The Class ViewHolder.
	 */
	static class ViewHolder {

		/**
		 * The icon.
		 */
		ImageView icon;

		/**
		 * The name.
		 */
		TextView name;

		/**
		 * The detail.
		 */
		TextView detail;
		/**
		 * The Check box
		 */
		CheckBox checkBox;

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		int totalSize = items.size();
		if (position >= 0 && position < totalSize)
			return items.get(position);
		else
			return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row view is inflated only when no recycled view is offered; its holder is stored
		// in the view's tag so later binds skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(LayoutIds.fileItem, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(ViewIds.icon);
			holder.name = (TextView) convertView.findViewById(ViewIds.name);
			holder.detail = (TextView) convertView.findViewById(ViewIds.detail);
			holder.checkBox = (CheckBox) convertView.findViewById(ViewIds.checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FileItem item = (FileItem) items.get(position);
		holder.name.setText(item.name);
		// Set on every bind because recycled views move between positions.
		holder.checkBox.setTag(position);
		holder.checkBox.setChecked(item.isChecked());
		holder.checkBox.setOnClickListener(checkClickListener);
		// Every checkbox is hidden, so the click listener is attached but cannot fire from the
		// user.
		holder.checkBox.setVisibility(View.GONE);

		if (item.isDirectory) {
			holder.name.setText(item.name);
			holder.detail.setText(item.itemCount + " items , " + item.getSizeText());

			holder.icon.setImageResource(ResourceConstants.iconFolder);
		} else {
			holder.name.setText(item.name);
			holder.detail.setText(item.getModifiedText() + " , " + item.getSizeText());
			// Takes the text after the last dot; a name with no dot gives -1 + 1 = 0, so the whole
			// name is used as the extension, for example "README".
			String ext = item.name.substring(item.name.lastIndexOf(".") + 1);
			// Matches ignore case, so "Photo.PNG" is also loaded through the ImageLoader.
			if (ext.compareToIgnoreCase("jpg") == 0 || ext.compareToIgnoreCase("png") == 0) {
				this.imageLoader.displayImage(item.uri.toString(), holder.icon);
			} else {
				if (ext.compareToIgnoreCase("CSV") == 0)
					holder.icon.setImageResource(ResourceConstants.iconCsv);
				else if (ext.compareToIgnoreCase("") == 0) {
					holder.icon.setImageResource(ResourceConstants.iconExtraA);
				} else if (ext.compareToIgnoreCase("") == 0) {
					holder.icon.setImageResource(ResourceConstants.iconExtraB);
				} else if (ext.compareToIgnoreCase("nmea") == 0) {
					holder.icon.setImageResource(ResourceConstants.iconNmea);
				} else if (ext.compareToIgnoreCase("") == 0) {
					holder.icon.setImageResource(ResourceConstants.iconExtraC);
				} else if (ext.compareToIgnoreCase("") == 0) {
					holder.icon.setImageResource(ResourceConstants.iconExtraD);
				} else if (ext.compareToIgnoreCase("pdf") == 0) {
					holder.icon.setImageResource(ResourceConstants.iconPdf);
				} else if (ext.compareToIgnoreCase("") == 0) {
					holder.icon.setImageResource(ResourceConstants.iconExtraE);
				} else if (ext.compareToIgnoreCase("zip") == 0) {
					holder.icon.setImageResource(ResourceConstants.iconZip);
				} else if (ext.compareToIgnoreCase("json") == 0) {
					holder.icon.setImageResource(ResourceConstants.iconJson);
				} else if (ext.compareToIgnoreCase("tsv") == 0) {
					holder.icon.setImageResource(ResourceConstants.iconTsv);
				} else if (ext.compareToIgnoreCase("jpg") == 0) {
					holder.icon.setImageResource(ResourceConstants.iconImage);
				} else if (ext.compareToIgnoreCase("jpeg") == 0) {
					holder.icon.setImageResource(ResourceConstants.iconImage);
				} else if (ext.compareToIgnoreCase("png") == 0) {
					holder.icon.setImageResource(ResourceConstants.iconImage);
				} else if (ext.compareToIgnoreCase("txt") == 0) {
					holder.icon.setImageResource(ResourceConstants.iconTxt);
				} else {
					// Any extension not matched above gets the default file icon.
					holder.icon.setImageResource(ResourceConstants.iconDefault);
				}
			}
		}
		return convertView;
	}
}
