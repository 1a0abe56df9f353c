/*
 * Shows one pokemon in a zooming dialog built from the pokemon_details layout through
 * PokemonDetailsBinding. onCreateView inflates and binds the layout, and setUiBeforShow then wires
 * the buttons onto that binding, so the binding has to exist before the buttons are wired. Paging
 * goes through PokemonRepository.displayedPokemon and currentIndex, which the caller must set to
 * match the pokemon first shown. A time-of-day tap reports the pokemon on screen at that moment,
 * which after paging may differ from the one passed in.
 */
package com.melvevo.pokefind.ui.details;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melvevo.pokefind.R;
import com.melvevo.pokefind.databinding.PokemonDetailsBinding;
import com.melvevo.pokefind.items.Pokemon;
import com.melvevo.pokefind.search.PokemonSelectListener;
import com.melvevo.pokefind.utils.PokemonRepository;
import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.animation.ZoomExit.ZoomOutExit;
import com.flyco.dialog.widget.base.BaseDialog;

import java.util.ArrayList;

/**
 * Shows one pokemon's name, number, thumbnail, types and description. Left and right page through
 * PokemonRepository's displayed list; picking a time of day hands the shown pokemon and that time
 * to the listener and closes the dialog.
 */
public class PokemonDetailsDialog extends BaseDialog<PokemonDetailsDialog>
{
    Context context;

    /**
     * Replaced by move while paging, so it always holds the pokemon currently on screen.
     */
    Pokemon pokemon;
    PokemonSelectListener listener;
    PokemonDetailsBinding binding;

    public PokemonDetailsDialog(Context context, Pokemon pokemon, PokemonSelectListener listener)
    {
        super(context);
        this.context = context;
        this.pokemon = pokemon;
        this.listener = listener;
    }

    /**
     * The dialog is not dimmed and zooms in when it opens and out when it closes.
     */
    public static void showDetails(Context context, Pokemon pokemon, PokemonSelectListener listener)
    {
        PokemonDetailsDialog dialog = new PokemonDetailsDialog(context, pokemon, listener);
        dialog.showAnim(new ZoomInEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(false)
                .show();
    }

    @Override
    public View onCreateView()
    {
        // Passes 0.85 to BaseDialog's width scale.
        widthScale(0.85f);
        showAnim(new ZoomInEnter());
        View root = View.inflate(context, R.layout.pokemon_details, null);
        // No DataBindingComponent is passed, because the app has no instance binding adapters.
        binding = PokemonDetailsBinding.bind(root, null);
        showPokemon();
        return root;
    }

    private void showPokemon()
    {
        binding.setPokemon(pokemon);
        // The binding writes the name and number now rather than at the next frame.
        binding.executePendingBindings();
        // loadThumbnail returns null when there is no icon asset, and a null bitmap leaves the
        // image view empty.
        binding.thumbnailImage.setImageBitmap(PokemonRepository.loadThumbnail(pokemon.getNumber(), context));
        binding.descriptionText.setText(pokemon.getDescription());

        // Up to three types; the unused slots are hidden.
        TextView[] typeViews = {binding.type1Text, binding.type2Text, binding.type3Text};
        ArrayList<String> types = pokemon.getTypes();
        for (int i = 0; i < typeViews.length; i++) {
            // Empty type strings count as missing, so types ["Fire", ""] show only the first slot
            // and hide the other two.
            if (i < types.size() && types.get(i).length() > 0) {
                typeViews[i].setText(types.get(i));
                typeViews[i].setVisibility(View.VISIBLE);
            } else {
                typeViews[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves by step through the displayed list, staying on the first or last entry at its ends.
     */
    private void move(int step)
    {
        ArrayList<Pokemon> displayed = PokemonRepository.displayedPokemon;
        // Starts from the shared currentIndex, not from the shown pokemon; with currentIndex 0 and
        // step -1 the result is -1, so nothing changes.
        int index = PokemonRepository.currentIndex + step;
        if (index >= 0 && index < displayed.size()) {
            // The shared index is updated before the new pokemon is shown, so a later dialog
            // starts paging from here.
            PokemonRepository.setCurrentIndex(index);
            pokemon = displayed.get(index);
            showPokemon();
        }
    }

    private View.OnClickListener timeOfDayListener(final String timeOfDay)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends the pokemon on screen now, and the fixed strings "morning", "afternoon" or
                // "evening", the same values PokemonRepository.currentTimeOfDay returns.
                listener.onPokemonSelected(pokemon, timeOfDay);
                dismiss();
            }
        };
    }

    @Override
    public void setUiBeforShow()
    {
        // Relies on binding, which onCreateView has already set.
        binding.closeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        binding.leftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                move(-1);
            }
        });

        binding.rightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                move(1);
            }
        });

        binding.morningLayout.setOnClickListener(timeOfDayListener("morning"));
        binding.afternoonLayout.setOnClickListener(timeOfDayListener("afternoon"));
        binding.eveningLayout.setOnClickListener(timeOfDayListener("evening"));
    }
}
