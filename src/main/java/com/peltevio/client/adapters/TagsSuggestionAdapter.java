package com.peltevio.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.peltevio.client.R;
import com.peltevio.client.customservices.Logger;
import com.j256.ormlite.stmt.QueryBuilder;

import data.context.entities.Categories;
import data.context.entities.TagInfo;
import data.context.repositories.TagRepository;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for providing suggestions of currently saved tags
 * 
 */
public class TagsSuggestionAdapter extends ArrayAdapter<TagInfo> {

	private List<TagInfo> items;
	private int viewResourceId;

	public TagsSuggestionAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.viewResourceId = textViewResourceId;
	}

	/**
	 * Replaced on every filter run, on the filter's worker thread. getView reads the adapter's own
	 * items, which change only on the UI thread.
	 */
	private List<TagInfo> suggestions = new ArrayList<TagInfo>();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(this.viewResourceId, null);
		}

		// Guards positions past the adapter's items. In that case the view is returned without
		// setting its text.
		if (getCount() > position) {
			TagInfo tagInfo = getItem(position);

			if (tagInfo != null) {
				TextView tagNameView = (TextView) v
						.findViewById(R.id.txvTagSuggestionItem);
				if (tagNameView != null) {
					// Each row reads "<category name>: <localized name>".
					tagNameView.setText(Categories.NamesById().get(
							tagInfo.CategoryId) + ": " + tagInfo.LocalizedName);
				}
			}
		}

		return v;
	}

	@Override
	public Filter getFilter() {
		return nameFilter;
	}

	Filter nameFilter = new Filter() {

		@Override
		public String convertResultToString(Object resultValue) {
			return ((TagInfo) resultValue).LocalizedName;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = null;

			// A null constraint returns empty results and leaves suggestions untouched, so
			// publishResults changes nothing.
			if (constraint != null) {
				suggestions = new ArrayList<TagInfo>();
				try {
					TagRepository tagRepository = new TagRepository();

					// Example: input "brake" matches LocalizedName against "%brake%" and Name
					// against "% brake%", so a Name match needs a space before the text.
					QueryBuilder<TagInfo, Long> qb = tagRepository.DataContext
							.queryBuilder();
					// searching for substrings by localized name and by name.
					// if searching by name remove initial category name because
					// it could be not translated
					qb.where()
							.like("LocalizedName",
									String.format("%%%s%%", constraint.toString()))
							.or()
							.like("Name",
									String.format("%% %s%%",
											constraint.toString()));
					// On SQLException the error is reported and suggestions stays the new,
					// empty list, so zero results are returned.
					suggestions = tagRepository.GetAllBy(qb);
				} catch (SQLException e) {
					Logger.LogError(e);
				}
				filterResults = new FilterResults();
				filterResults.values = suggestions;
				filterResults.count = suggestions.size();
			} else {
				filterResults = new FilterResults();
			}
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			ArrayList<TagInfo> filteredList = (ArrayList<TagInfo>) results.values;
			// An empty result leaves the previous suggestions on screen instead of clearing them.
			if (results != null && results.count > 0) {
				clear();
				for (TagInfo c : filteredList) {
					add(c);
				}
				notifyDataSetChanged();
			}
		}
	};

}
