/*
 * Presents a zoom-animated popup of checkboxes that read and write static flags held in
 * PokemonRepository, optionally showing one Pokemon's icon. onCreateView() inflates the layout and
 * finds the four checkboxes, and when a Pokemon was given it loads that Pokemon's icon from the
 * app assets into two image views. setUiBeforShow(), which the base dialog calls afterwards,
 * copies the current flags into the boxes and then installs listeners that write each change
 * straight back. Because the flags are static, a change outlives the dialog and is seen by any
 * other code that reads them.
 */
package com.melvevo.pokefind.ui.details;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.melvevo.pokefind.R;
import com.melvevo.pokefind.items.Pokemon;
import com.melvevo.pokefind.utils.PokemonRepository;
import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.animation.ZoomExit.ZoomOutExit;
import com.flyco.dialog.widget.base.BaseDialog;

import java.io.IOException;
import java.io.InputStream;

public class FilterMapDialog extends BaseDialog<FilterMapDialog>
{
    Context context;

    View closeButton;
    View popupView;

    CheckBox activeCheck;
    CheckBox expiredCheck;

    CheckBox pokestopsCheck;
    CheckBox gymCheck;

    Pokemon pokemon;
    ImageView pokeImage;
    ImageView pokeExpiredImage;

    /**
     * poke may be null, in which case no icon is loaded.
     */
    public FilterMapDialog(Context context, Pokemon poke)
    {
        super(context);
        this.context = context;
        pokemon = poke;
    }

    public static void show(Context context, Pokemon pokemon)
    {
        FilterMapDialog dialog = new FilterMapDialog(context, pokemon);
        dialog.showAnim(new ZoomInEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(false)
                .show();
    }

    @Override
    public View onCreateView()
    {
        widthScale(0.83f);
        showAnim(new ZoomInEnter());

        popupView = View.inflate(context, R.layout.filtermap_popup, null);

        closeButton = popupView.findViewById(R.id.close);

        activeCheck = (CheckBox)popupView.findViewById(R.id.activePokemonsCheck);
        expiredCheck = (CheckBox)popupView.findViewById(R.id.expiredPokemonsCheck);

        pokestopsCheck = (CheckBox)popupView.findViewById(R.id.pokestopsCheck);
        gymCheck = (CheckBox)popupView.findViewById(R.id.gymCheck);

        if(pokemon!=null) {
            // The asset name is the Pokemon number with '#' removed and leading zeros dropped by
            // parseInt. For example, "#025" gives 25 and the path icons/poke25.png. A number that
            // is not all digits after the '#' is removed throws NumberFormatException, which the
            // catch below does not handle.
            String imagePath = "icons/poke" + String.valueOf(Integer.parseInt(pokemon.getNumber().replace("#", ""))) + ".png";

            Bitmap bt = null;

            // If the asset cannot be opened, the stack trace is printed and neither image view
            // receives a bitmap.
            try {
                InputStream stream = context.getAssets().open(imagePath);
                bt = BitmapFactory.decodeStream(stream);
                stream.close();
                pokeImage = (ImageView)popupView.findViewById(R.id.pokeImageId);
                pokeImage.setImageBitmap(bt);
                pokeExpiredImage = (ImageView)popupView.findViewById(R.id.pokeExpiredImageId);
                // Both image views share the same decoded bitmap.
                pokeExpiredImage.setImageBitmap(bt);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return popupView;
    }

    @Override
    public void setUiBeforShow() {
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        // The boxes are set before their listeners are attached, so these initial setChecked()
        // calls write nothing back to the repository.
        activeCheck.setChecked(PokemonRepository.pokemonEnabled);
        expiredCheck.setChecked(PokemonRepository.gymEnabled);

        pokestopsCheck.setChecked(PokemonRepository.pokestopEnabled);
        gymCheck.setChecked(PokemonRepository.spawnEnabled);

        // Each listener assigns the new state to its repository flag on every toggle. Nothing is
        // stored on dismiss, because each flag already holds the latest state.
        activeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                PokemonRepository.pokemonEnabled = isChecked;
            }
        });

        expiredCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                PokemonRepository.gymEnabled = isChecked;
            }
        });

        pokestopsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                PokemonRepository.pokestopEnabled = isChecked;
            }
        });

        gymCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                PokemonRepository.spawnEnabled = isChecked;
            }
        });
    }
}
