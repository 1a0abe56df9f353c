/*
 * RecyclerView adapter for trade cards, drawn from a list that setTrades copies in. Each bind
 * finds the trade's Pokemon by code in PokemonRepository to get its name and thumbnail, and shows
 * the posted date through PokemonRepository.formatDate, the CP and the interested count. When
 * showFavorites is true it also shows a heart tied to the trade id in AppPreferences. Tapping the
 * heart toggles that stored state and then calls the completion listener. Tapping the card opens
 * MakeOfferActivity with the trade as Gson JSON plus the joined Pokemon names when a user is
 * stored, and LoginActivity otherwise.
 */
package com.melvevo.pokefind.ui.pager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvevo.pokefind.R;
import com.melvevo.pokefind.callbacks.CompletionCallback;
import com.melvevo.pokefind.items.Pokemon;
import com.melvevo.pokefind.items.Trade;
import com.melvevo.pokefind.ui.activities.LoginActivity;
import com.melvevo.pokefind.ui.activities.MakeOfferActivity;
import com.melvevo.pokefind.utils.AppPreferences;
import com.melvevo.pokefind.utils.PokemonRepository;
import com.google.gson.Gson;

import java.util.ArrayList;

public class TradeAdapter extends RecyclerView.Adapter {

    ArrayList<Trade> trades = new ArrayList<Trade>();

    Context context;

    CompletionCallback listener;
    /**
     * Boxed, and unboxed by the if in bindViewHolder, so a null here throws NullPointerException
     * on the first bind with a known Pokemon code.
     */
    Boolean showFavorites;

    public TradeAdapter(Context context, CompletionCallback listener, Boolean showFavorites) {
        this.context = context;
        this.listener = listener;
        this.showFavorites = showFavorites;
    }

    public TradeViewHolder createTradeViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trade_card, parent, false);
        // create a new view
        TradeViewHolder vh = new TradeViewHolder(view);
        return vh;
    }

    public void bindViewHolder(TradeViewHolder holder, final int position) {
        final Trade trade = trades.get(position);
        // An unknown code returns early with the recycled holder emptied: no earlier trade's
        // content, heart or listeners stay on it.
        Pokemon pokemon = PokemonRepository.findByCode(trade.getPokemonCode());

        if (pokemon == null){
            holder.nameView.setText("");
            holder.postedView.setText("");
            holder.cpView.setText("");
            holder.interestedCountView.setText("");
            holder.thumbnailView.setImageResource(R.drawable.blank_pokemon);
            holder.favoriteIcon.setVisibility(View.GONE);
            holder.favoriteFrame.setOnClickListener(null);
            holder.cardFrame.setOnClickListener(null);
            return;
        }

        if (showFavorites) {

            // Heart state comes from the stored trade ids, as does the click handler's toggle.
            if (trade.getId() != null) {
                if (AppPreferences.getInstance().isTrade(trade.getId())) {
                    Log.d("", "trade " + trade.getId() + " is favorite");
                    holder.favoriteIcon.setImageResource(R.drawable.redheart);
                } else {
                    holder.favoriteIcon.setImageResource(R.drawable.whiteheart);
                }

                holder.favoriteIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.favoriteIcon.setVisibility(View.GONE);
        }

        // The tag gives TradeFavoriteClickListener the row position; each bind attaches a new
        // listener.
        holder.favoriteFrame.setTag(position);
        holder.favoriteFrame.setOnClickListener(new TradeFavoriteClickListener());

        if (pokemon.getName() != null && pokemon.getType() != null && pokemon.getSpottedCount() != null) {
            holder.nameView.setText(pokemon.getName());
            holder.postedView.setText(PokemonRepository.formatDate(trade.getPostedDate()));
            holder.cpView.setText(trade.getCp());
            // The count is joined to the label as its string form, so a count of 3 reads "3 people
            // interested".
            holder.interestedCountView.setText(trade.getInterestedCount() + " people interested");
        }

        // The thumbnail is looked up by the Pokemon's number; a null result leaves the image view
        // as it was.
        Bitmap bms = PokemonRepository.loadThumbnail(pokemon.getNumber(), context);
        if (bms != null) {
            holder.thumbnailView.setImageBitmap(bms);
        }

        // The card handler reads its position from this tag at click time.
        holder.cardFrame.setTag(position);
        holder.cardFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // A stored user decides the target: with none, the tap opens LoginActivity and
                // carries no trade data.
                if(AppPreferences.getInstance().getUser() != null) {
                    Intent intent = new Intent(context, MakeOfferActivity.class);

                    // Shadows the outer position and trade, so the trade sent is the one at the
                    // tagged position in the current list.
                    int position = (int) view.getTag();
                    Trade trade = trades.get(position);
                    String tradeJson = new Gson().toJson(trade);

                    // The joined names go under "trades" and the full trade JSON under "trade";
                    // both are plain string extras.
                    String pokemonsList = PokemonRepository.joinPokemonNames(trade);

                    intent.putExtra("trades", pokemonsList);
                    intent.putExtra("trade", tradeJson);

                    context.startActivity(intent);
                }else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });

    }

    class TradeFavoriteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // The tag was set to an Integer in bindViewHolder before this listener was attached.
            int position = (Integer) view.getTag();

            // Flips the stored state by trade id, and the trade's own flag with it.
            if (AppPreferences.getInstance().isTrade(trades.get(position).getId())) {
                ((ImageView) view.findViewById(R.id.favorite)).setImageResource(R.drawable.whiteheart);
                trades.get(position).setFavorite(false);
                AppPreferences.getInstance().removeTrade(trades.get(position).getId());
            } else {
                ((ImageView) view.findViewById(R.id.favorite)).setImageResource(R.drawable.redheart);
                trades.get(position).setFavorite(true);
                AppPreferences.getInstance().addTrade(trades.get(position).getId());
            }

            // Runs after both the trade's flag and the stored trade id have changed; a null
            // listener skips the notification.
            if (listener != null) {
                listener.onCompleted();
            }
        }
    }

    /**
     * Clears and then refills the adapter's list; notifyDataSetChanged makes RecyclerView rebind
     * every visible card.
     */
    public void setTrades(ArrayList<Trade> list) {
        trades.clear();
        trades.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // RecyclerView calls this often during layout, so this log line fires many times per
        // screen update.
        Log.d("", "adapter size " + trades.size());

        return trades.size();
    }

    /**
     * Looks up each child view once per inflated trade card.
     */
    public class TradeViewHolder extends RecyclerView.ViewHolder {

        private ImageView favoriteIcon;
        private LinearLayout favoriteFrame;
        private FrameLayout cardFrame;

        private ImageView thumbnailView;
        private TextView nameView;
        private TextView cpView;
        private TextView postedView;
        private TextView interestedCountView;

        public TradeViewHolder(View view) {
            super(view);
            favoriteIcon = view.findViewById(R.id.favorite);
            nameView = view.findViewById(R.id.name);
            postedView = view.findViewById(R.id.posted);
            interestedCountView = view.findViewById(R.id.interestedCount);
            cpView = view.findViewById(R.id.cp);
            thumbnailView = view.findViewById(R.id.pokmonThumbnail);
            // The trade_card root must be a FrameLayout and favoriteFrame a LinearLayout, or these
            // casts throw ClassCastException.
            cardFrame = (FrameLayout) view;
            favoriteFrame = (LinearLayout) view.findViewById(R.id.favoriteFrame);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns TradeViewHolder instances.
        bindViewHolder((TradeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTradeViewHolder(parent, viewType);
    }
}
