/*
 * Supplies the rows of a list from an array of PairHolder items, each row showing the item's icon
 * and text in a font loaded from the app assets. Every call inflates a new row from layoutId
 * rather than reusing convertView, and the stored context is cast to Activity to get its inflater,
 * so it must be an Activity.
 */
package andro.games.infotech.taxaal1;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuAdapter extends ArrayAdapter <PairHolder> {

    Context context;
    int layoutId;
    PairHolder items[] = null;

    public MenuAdapter(Context context, int layoutId, PairHolder items[])
    {
        super(context,layoutId,items);
        this.layoutId = layoutId;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Activity activity = (Activity)context;

        View view = activity.getLayoutInflater().inflate(layoutId,parent,false);
        ImageView iv = view.findViewById(R.id.imageViewIcon);
        TextView tv = view.findViewById(R.id.textViewName);
        Typeface tf = Typeface.createFromAsset(context.getAssets(),"font/saira.ttf");

        tv.setTypeface(tf);
        PairHolder currentItem = items[position];
        iv.setImageResource(currentItem.iconId);
        tv.setText(currentItem.text);

        return view;
    }
}
