/*
 * Shows a list of Conteudo items in rows inflated from fragment_content. Each row has a title, a
 * date passed through DataUtils.getDateAsFriendlyString, and a text rendered from HTML with
 * tappable links. RecyclerView calls onCreateViewHolder to inflate a row and find its three
 * TextViews once. It then calls onBindViewHolder to fill those views for each position below
 * getItemCount.
 */
package pt.armis.appregistoviajante.presentation.landingscreen.informations;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.services.DataUtils;
import pt.armis.appregistoviajante.services.inout.Conteudo;

/**
 * {@link RecyclerView.Adapter} that displays alert {@link Conteudo}s: title, date and the HTML text.
 * A null list shows no rows.
 */
public class MyAlertRecyclerViewAdapter extends RecyclerView.Adapter<MyAlertRecyclerViewAdapter.ViewHolder> {

    /**
     * Kept as passed, not copied; may be null.
     */
    private final List<Conteudo> mValues;

    public MyAlertRecyclerViewAdapter(List<Conteudo> items) {
        mValues = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never reached with a null list.
        return mValues == null ? 0 : mValues.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Conteudo conteudo = mValues.get(position);
        holder.mTitleView.setText(conteudo.getTitle());
        // The modified date wins and created is the fallback; if both are null, null is what
        // reaches DataUtils.
        holder.mDateView.setText(DataUtils.getDateAsFriendlyString(
                conteudo.getModified() != null ? conteudo.getModified() : conteudo.getCreated()));

        // Introtext is used unless it is null or empty; e.g. introtext "" with fulltext "<p>A</p>"
        // shows "A".
        String texto = conteudo.getIntrotext() != null && !conteudo.getIntrotext().isEmpty()
                ? conteudo.getIntrotext() : conteudo.getFulltext();
        // When both texts are missing the view gets an empty string, so Html.fromHtml is never
        // given null and a recycled row loses its old text.
        holder.mTextView.setText(texto == null ? "" : Html.fromHtml(texto, Html.FROM_HTML_MODE_LEGACY));
        // Without LinkMovementMethod the links in the HTML would render but not react to taps.
        holder.mTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_content, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Caches the row's three text views so they are looked up once per inflated row, not on every
     * bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mTitleView;
        public final TextView mDateView;
        public final TextView mTextView;

        public ViewHolder(View view) {
            super(view);
            mTitleView = view.findViewById(R.id.contentTitle);
            mDateView = view.findViewById(R.id.contentDate);
            mTextView = view.findViewById(R.id.contentText);
        }
    }
}
