/*
 * Feeds a RecyclerView of Pokemon cards from the adapter's own list, which setPokemons refills.
 * Each bind writes name, number, type and spotted text, loads a thumbnail from the app assets by
 * the Pokemon's number and, when showFavorites is true, shows a heart whose state comes from
 * AppPreferences. Tapping the heart toggles the stored favorite and the Pokemon's flag, then calls
 * the completion listener. Tapping the card hands the whole list and the tapped index to
 * PokemonRepository and opens FindActivity with that Pokemon as an extra. Both click handlers find
 * their row through the position stored in a view tag at bind time.
 */
package com.melvevo.pokefind.ui.pager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.melvevo.pokefind.ui.activities.FindActivity;
import com.melvevo.pokefind.utils.AppPreferences;
import com.melvevo.pokefind.utils.PokemonRepository;
import com.flurry.android.FlurryAgent;

import java.io.InputStream;
import java.util.ArrayList;

public class PokemonAdapter extends RecyclerView.Adapter {

    /**
     * Owned by the adapter; setPokemons copies the caller's elements into it, so later changes to
     * the caller's list show only after another setPokemons call.
     */
    ArrayList<Pokemon> pokemons = new ArrayList<Pokemon>();

    Context context;

    CompletionCallback listener;
    /**
     * Boxed, and unboxed by the if in bindViewHolder, so a null here throws NullPointerException
     * on the first bind.
     */
    Boolean showFavorites;

    public PokemonAdapter(Context context, CompletionCallback listener, Boolean showFavorites) {
        this.context = context;
        this.listener = listener;
        this.showFavorites = showFavorites;
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the card itself; one holder
     * is made per inflated card and reused across positions.
     */
    public PokemonViewHolder createPokemonViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pokemon_card, parent, false);
        // create a new view
        PokemonViewHolder vh = new PokemonViewHolder(view);
        return vh;
    }

    public void bindViewHolder(PokemonViewHolder holder, final int position) {
        // A position outside the list throws IndexOutOfBoundsException; a null element only logs
        // an analytics event and returns, so the recycled holder keeps whatever the last bind put
        // there.
        final Pokemon pokemon = pokemons.get(position);
        if (pokemon == null){
            FlurryAgent.logEvent("Pokemon Null");
            return;
        }

        if (showFavorites) {

            if (pokemon.getNumber() == null){
                FlurryAgent.logEvent("Pokemon number Null");
            } else {
                // The icon follows the stored preference, and so does the click handler.
                if (AppPreferences.getInstance().isFavorite(pokemon.getNumber())) {
                    Log.d("", "number " + pokemon.getNumber() + " is favorite");
                    holder.favoriteIcon.setImageResource(R.drawable.redheart);
                } else {
                    holder.favoriteIcon.setImageResource(R.drawable.whiteheart);
                }

                holder.favoriteIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.favoriteIcon.setVisibility(View.GONE);
        }

        // These three checks only log to Flurry; the texts are written further down only when all
        // three values are non-null.
        if (pokemon.getName() == null){
            FlurryAgent.logEvent("Pokemon name Null ");
        }

        if (pokemon.getType() == null){
            FlurryAgent.logEvent("Pokemon type Null ");
        }

        if (pokemon.getSpottedCount() == null){
            FlurryAgent.logEvent("Pokemon getSpottedCount Null ");
        }

        // The tag carries the row position to PokemonFavoriteClickListener, and a new listener
        // replaces the old one on every bind of a recycled holder.
        holder.favoriteFrame.setTag(position);
        holder.favoriteFrame.setOnClickListener(new PokemonFavoriteClickListener());

        if (pokemon.getName() != null && pokemon.getType() != null && pokemon.getSpottedCount() != null) {
            holder.nameView.setText(pokemon.getName());
            holder.numberView.setText(pokemon.getNumber());
            holder.typeView.setText(pokemon.getType());
            holder.spottedCountView.setText(pokemon.getSpottedCount());
        }

        try {

            // "#25" becomes 25 and then "icons/poke25.png"; leading zeros are dropped, so "#025"
            // maps there too. A null or non-numeric number, like a missing asset, throws and is
            // caught below, leaving the previous thumbnail in place.
            Integer number = Integer.parseInt(pokemon.getNumber().replace("#",""));
            String filename = "icons/poke" + String.valueOf(number) + ".png";
            InputStream in = context.getAssets().open(filename);
            Bitmap bms = BitmapFactory.decodeStream(in);
            in.close();
            if (bms == null){
                FlurryAgent.logEvent("Pokemon bitmap Null " + filename);
            } else {
                holder.thumbnailView.setImageBitmap(bms);
            }

        }catch(Exception exc){
            exc.printStackTrace();
        }

        // The click handler reads the position from this tag rather than from the captured
        // position parameter.
        holder.cardFrame.setTag(position);
        holder.cardFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(context, FindActivity.class);

                if (view.getTag() == null){
                    FlurryAgent.logEvent("Pokemon getTag Null ");
                } else {

                    // Pokemon travels as a Parcelable, so the copy in the extra holds only what
                    // writeToParcel writes: its context is null and its three coef values are
                    // zero.
                    intent.putExtra("pokemon", pokemons.get((int) view.getTag()));
                    // The repository gets this adapter's own list, not a copy, plus the tapped
                    // index and reset flags, all before the activity is started.
                    PokemonRepository.setDisplayedPokemon(pokemons);
                    PokemonRepository.setCurrentIndex((int) view.getTag());
                    PokemonRepository.resetFlags();
                    context.startActivity(intent);

                }

            }
        });

    }

    /**
     * Inner, not static, so it reads the adapter's pokemons list and listener directly.
     */
    class PokemonFavoriteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // The tag was set to an Integer in bindViewHolder before this listener was attached.
            int position = (Integer) view.getTag();

            // Toggles the stored preference by Pokemon number, and the in-memory flag with it.
            if (AppPreferences.getInstance().isFavorite(pokemons.get(position).getNumber())) {
                ((ImageView) view.findViewById(R.id.favorite)).setImageResource(R.drawable.whiteheart);
                pokemons.get(position).setFavorite(false);
                AppPreferences.getInstance().removeFavorite(pokemons.get(position).getNumber());
            } else {
                ((ImageView) view.findViewById(R.id.favorite)).setImageResource(R.drawable.redheart);
                pokemons.get(position).setFavorite(true);
                AppPreferences.getInstance().addFavorite(pokemons.get(position).getNumber());
            }

            // Runs after both the in-memory flag and the stored preference have changed; a null
            // listener just skips the notification.
            if (listener != null) {
                listener.onCompleted();
            }
        }
    }

    /**
     * Clears and then refills the adapter's list; notifyDataSetChanged makes RecyclerView rebind
     * every visible row.
     */
    public void setPokemons(ArrayList<Pokemon> list) {
        pokemons.clear();
        pokemons.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // RecyclerView calls this often during layout and scrolling, so this log line fires many
        // times per screen update.
        Log.d("", "adapter size " + pokemons.size());

        return pokemons.size();
    }

    /**
     * Looks up each child view once per inflated card, so binds do no further findViewById calls.
     */
    public class PokemonViewHolder extends RecyclerView.ViewHolder {

        private ImageView favoriteIcon;
        private LinearLayout favoriteFrame;
        private FrameLayout cardFrame;

        private ImageView thumbnailView;
        private TextView nameView;
        private TextView typeView;
        private TextView numberView;
        private TextView spottedCountView;

        public PokemonViewHolder(View view) {
            super(view);
            favoriteIcon = view.findViewById(R.id.favorite);
            nameView = view.findViewById(R.id.name);
            numberView = view.findViewById(R.id.number);
            spottedCountView = view.findViewById(R.id.spottedCount);
            typeView = view.findViewById(R.id.type);
            thumbnailView = view.findViewById(R.id.pokmonThumbnail);
            // The pokemon_card root must be a FrameLayout and favoriteFrame a LinearLayout, or
            // these casts throw ClassCastException.
            cardFrame = (FrameLayout) view;
            favoriteFrame = (LinearLayout) view.findViewById(R.id.favoriteFrame);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns PokemonViewHolder instances.
        bindViewHolder((PokemonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPokemonViewHolder(parent, viewType);
    }
}
