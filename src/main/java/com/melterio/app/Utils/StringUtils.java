package com.melterio.app.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melterio.app.Common;
import com.melterio.app.ImageUtils.ColorGenerator;
import com.melterio.app.models.EmbedLink;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public class StringUtils {
    private static final Pattern HASH_TAG = Pattern.compile("#\\w+");

    /**
     * Builds the text in the background with each #tag in its own colour from colorGenerator and
     * web links made into links, then sets it on textView. With clickable the links open on tap.
     */
    public static class TagLinkAsync extends AsyncTask<Void, Void, SpannableString> {
        private final TextView textView;
        private final String text;
        private final boolean clickable;
        private final ColorGenerator colorGenerator;

        public TagLinkAsync(TextView textView, String text, Context context, boolean clickable, ColorGenerator colorGenerator) {
            this.textView = textView;
            this.text = text;
            this.clickable = clickable;
            this.colorGenerator = colorGenerator;
        }

        @Override
        protected SpannableString doInBackground(Void... params) {
            SpannableString spannable = new SpannableString(text);
            Matcher tags = HASH_TAG.matcher(text);
            while (tags.find()) {
                spannable.setSpan(new ForegroundColorSpan(colorGenerator.getColor(tags.group())),
                        tags.start(), tags.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            Linkify.addLinks(spannable, Linkify.WEB_URLS);
            return spannable;
        }

        @Override
        protected void onPostExecute(SpannableString spannable) {
            textView.setText(spannable);
            if (clickable) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * link_meta is the oEmbed JSON of the link in a flap (see EmbedLink). When it holds one, the
     * box shows its title, description, source and thumbnail and a tap opens the link; otherwise
     * the box is hidden.
     */
    public static void showLinkBoxOrNot(final Context context, String link_meta, LinearLayout container, ImageView thumbnail, TextView title, TextView description, TextView source) {
        try {
            final EmbedLink link = Common.getGson().fromJson(link_meta, EmbedLink.class);
            if (link == null || link.url == null) {
                container.setVisibility(View.GONE);
                return;
            }
            title.setText(link.title);
            description.setText(link.description);
            source.setText(link.provider_name != null ? link.provider_name : Uri.parse(link.url).getHost());
            if (BitmapUtils.flapHasImage(link.thumbnail_url)) {
                Glide.with(context).load(link.thumbnail_url).centerCrop().into(thumbnail);
                thumbnail.setVisibility(View.VISIBLE);
            } else {
                thumbnail.setVisibility(View.GONE);
            }
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.url)));
                }
            });
            container.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * A "hot" score: votes and flapbacks, plus one so new flaps without any still rank, divided
     * by the age in hours (plus two) to the power 1.5, so older flaps sink.
     */
    public static double computePopularity(String timestamp, int votes, int back_flaps, DateTime now) {
        DateTime posted = ISODateTimeFormat.dateTimeParser().parseDateTime(timestamp);
        double hours = Math.max(0, now.getMillis() - posted.getMillis()) / 3600000.0;
        return (votes + back_flaps + 1) / Math.pow(hours + 2, 1.5);
    }
}
