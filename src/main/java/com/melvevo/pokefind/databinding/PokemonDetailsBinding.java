/*
 * Binds a Pokemon's name and number into a details layout and exposes the layout's other views as
 * public fields for callers to fill. The constructor has mapBindings fill a 17-slot array: slots
 * 0–2 hold the root, name and subtitle views, and slots 3–16 come from the id table in
 * sViewsWithIds. Each slot is cast into a field, and invalidateAll then queues the first bind.
 * setPokemon stores the model, sets a dirty bit and requests a rebind. executeBindings later
 * snapshots and clears dirtyFlags under the object lock and writes only the two bound texts.
 */
package com.melvevo.pokefind.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvevo.pokefind.R;
import com.melvevo.pokefind.items.Pokemon;

public class PokemonDetailsBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array mapBindings fills; the slot numbers must match
     * the casts in the constructor, e.g. R.id.morning goes to slot 10, which is read into
     * morningText.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.close, 3);
        sViewsWithIds.put(R.id.leftBtn, 4);
        sViewsWithIds.put(R.id.pokmonThumbnail, 5);
        sViewsWithIds.put(R.id.type1, 6);
        sViewsWithIds.put(R.id.type2, 7);
        sViewsWithIds.put(R.id.type3, 8);
        sViewsWithIds.put(R.id.morningLayout, 9);
        sViewsWithIds.put(R.id.morning, 10);
        sViewsWithIds.put(R.id.afternoonLayout, 11);
        sViewsWithIds.put(R.id.afternoon, 12);
        sViewsWithIds.put(R.id.eveningLayout, 13);
        sViewsWithIds.put(R.id.evening, 14);
        sViewsWithIds.put(R.id.rightBtn, 15);
        sViewsWithIds.put(R.id.description, 16);
    }

    public final TextView afternoonText;
    public final LinearLayout afternoonLayout;
    public final LinearLayout closeLayout;
    public final TextView descriptionText;
    public final TextView eveningText;
    public final LinearLayout eveningLayout;
    public final LinearLayout leftButton;
    public final TextView morningText;
    public final LinearLayout morningLayout;
    public final ImageView thumbnailImage;
    public final LinearLayout rightButton;
    public final TextView type1Text;
    public final TextView type2Text;
    public final TextView type3Text;
    private final LinearLayout rootLayout;
    private final TextView nameText;
    private final TextView subtitleText;
    /**
     * Last model passed to setPokemon; when null, executeBindings writes null into both bound text
     * views.
     */
    private Pokemon pokemon;
    // bit 0: pokemon changed, bit 1: full rebind requested
    private long dirtyFlags = -1;

    public PokemonDetailsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 17 is the slot count: the three views in slots 0–2 plus ids mapped to slots 3 through
        // 16.
        final Object[] bindings = mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds);
        this.afternoonText = (TextView) bindings[12];
        this.afternoonLayout = (LinearLayout) bindings[11];
        this.closeLayout = (LinearLayout) bindings[3];
        this.descriptionText = (TextView) bindings[16];
        this.eveningText = (TextView) bindings[14];
        this.eveningLayout = (LinearLayout) bindings[13];
        this.leftButton = (LinearLayout) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        // The tags on the root, name and subtitle views are cleared once they are mapped;
        // setRootTag below then ties this binding to the root view.
        this.rootLayout.setTag(null);
        this.nameText = (TextView) bindings[1];
        this.nameText.setTag(null);
        this.subtitleText = (TextView) bindings[2];
        this.subtitleText.setTag(null);
        this.morningText = (TextView) bindings[10];
        this.morningLayout = (LinearLayout) bindings[9];
        this.thumbnailImage = (ImageView) bindings[5];
        this.rightButton = (LinearLayout) bindings[15];
        this.type1Text = (TextView) bindings[6];
        this.type2Text = (TextView) bindings[7];
        this.type3Text = (TextView) bindings[8];
        setRootTag(root);
        // Sets dirtyFlags to 2 and requests a rebind, so the first executeBindings writes the
        // texts even if setPokemon is never called.
        invalidateAll();
    }

    public static PokemonDetailsBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a view whose tag equals this exact layout string; any other tag, including
        // null, throws a RuntimeException.
        if (!"layout/pokemon_details_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PokemonDetailsBinding(bindingComponent, view);
    }

    /**
     * Stores the model before setting bit 0 under the lock, so a bind triggered by that bit reads
     * the new model.
     */
    public void setPokemon(Pokemon Pokemon) {
        this.pokemon = Pokemon;
        synchronized (this) {
            dirtyFlags |= 1;
        }
        // Notifies observers of property id 1, the same id that setVariable routes to this method.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 1 is known, and its value is cast to Pokemon, so an object of another
        // type throws ClassCastException; any other id returns false and changes nothing.
        switch (variableId) {
            case 1:
                setPokemon((Pokemon) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is bound (local field count 0), so no field change is handled.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        String stringNumber = null;
        String pokemonName = null;
        // Reading and resetting the flags in one locked step means a setPokemon that runs during
        // binding sets a fresh bit and requests another pass, so its change is not lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Pokemon pokemon = this.pokemon;
        // Mask 3 covers bit 0 (set by setPokemon) and bit 1 (set by invalidateAll); e.g. flags 1
        // or 2 both pass, while 0 skips all work.
        if ((dirtyFlags & 3) != 0) {
            if (pokemon != null) {
                stringNumber = pokemon.getNumber();
                pokemonName = pokemon.getName();
            }
        }
        if ((dirtyFlags & 3) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, pokemonName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, stringNumber);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports pending work while any dirty bit is set, including the initial 2 left by the
        // constructor.
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the flags instead of ORing into them, so a pending bit 0 is replaced;
            // because the mask in executeBindings covers both bits, the next pass still writes the
            // texts.
            dirtyFlags = 2;
        }
        requestRebind();
    }
}
