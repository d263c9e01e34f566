package android.support.v17.leanback.supportleanbackshowcase.app.details;

import android.content.Context;
import android.support.v17.leanback.supportleanbackshowcase.models.DetailedCard;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.leanback.widget.Presenter;

import com.mivivo.buddy.webtv.R;

/**
 * Description part of the details header: title, year and description of a DetailedCard, with
 * the five rating stars beside the year (the details fragment switches them by the rating).
 */
public class DetailsDescriptionPresenter extends Presenter {

    private final Context mContext;

    public DetailsDescriptionPresenter(Context context) {
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.detail_view_content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        DetailedCard card = (DetailedCard) item;
        ((TextView) viewHolder.view.findViewById(R.id.primary_text)).setText(card.getTitle());
        ((TextView) viewHolder.view.findViewById(R.id.secondary_text_first)).setText(card.getYear());
        ((TextView) viewHolder.view.findViewById(R.id.secondary_text_second)).setText(card.getDescription());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
