/*
 * Binds each NumberEntry to a row inflated from number_entry, showing its number in the roadway
 * asset font and its coin figure beside a spinning image and an animated GIF. Rows are recycled,
 * so one-time setup (inflation and the endless rotation) sits inside the null check. Text, font
 * and GIF are set on every call, because a recycled row still shows another position's values.
 */
package andro.games.infotech.taxaal1;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class NumberEntryAdapter extends ArrayAdapter<NumberEntry>{

    public List<NumberEntry> entries;

    public NumberEntryAdapter(Context context, int textViewResourceId,
                              List<NumberEntry> objects) {
        super(context, textViewResourceId, objects);
        entries = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // getContext() must be an Activity, since the inflater and assets are taken from it; any
        // other context makes this cast throw ClassCastException.
        Activity act = (Activity)this.getContext();
        LayoutInflater inflater = act.getLayoutInflater();

        if(convertView == null)
            {
                convertView = inflater.inflate(R.layout.number_entry, null, false);
                try
                {
                    // An infinite animator is started once, when the row view is made; recycled
                    // views keep the one they already have running.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(convertView.findViewById(R.id.imgback1), "rotationY", 0.0f, 360f);
                    anim.setDuration(5000);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setRepeatCount(ObjectAnimator.INFINITE);
                    anim.start();
                }
                catch(Exception e)
                {
                    System.out.println("anim ... "+e);
                }
            }

        TextView tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
        TextView tvnumber_coins = (TextView) convertView.findViewById(R.id.tvcoinpredict);
        // Loaded from assets again on every bind, recycled rows included, because only inflation
        // is guarded by the null check.
        Typeface t = Typeface.createFromAsset(act.getAssets(), "font/roadway.ttf");
        tvNumber.setTypeface(t);
        // position indexes entries, the list given to the constructor, so that list must hold at
        // least as many items as the adapter reports.
        tvNumber.setText(entries.get(position).getNumber());
        tvnumber_coins.setText(entries.get(position).getCoins());

        GifImageView gif = (GifImageView)convertView.findViewById(R.id.GifImageView);
        gif.setGifImageResource(R.drawable.transfer_coins);

        return convertView;
    }
}
