/*
 * Collects the IV calculator's inputs and hands them to IVCalcActivity as intent extras. The
 * spinner lists the names in PokemonRepository.allPokemon, and the chosen name is turned back into
 * a Pokemon with findByName. The numbers are passed as the raw text typed, with no parsing, and
 * the power-up box travels as the string "yes" or "no".
 */
package com.melvevo.pokefind.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.melvevo.pokefind.R;
import com.melvevo.pokefind.items.Pokemon;
import com.melvevo.pokefind.utils.PokemonRepository;

import java.util.ArrayList;

/**
 * The IV calculator's form: the pokemon, its CP, HP, the stardust cost of its next power-up and
 * whether it was powered up. Starts IVCalcActivity with the extras it reads.
 */
public class IVCalcInfoActivity extends AppCompatActivity {

    private Spinner pokemonSpinner;
    private EditText cpInput;
    private EditText hpInput;
    private EditText dustInput;
    private CheckBox poweredUpBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iv_calc_info);

        pokemonSpinner = (Spinner) findViewById(R.id.ivPokemonSpinner);
        cpInput = (EditText) findViewById(R.id.ivCpValue);
        hpInput = (EditText) findViewById(R.id.ivHpValue);
        dustInput = (EditText) findViewById(R.id.ivDustValue);
        poweredUpBox = (CheckBox) findViewById(R.id.ivPoweredUp);

        // Built from allPokemon at creation, so if that list is still empty the spinner has no
        // items and later additions are not shown.
        ArrayList<String> names = new ArrayList<>();
        for (Pokemon pokemon : PokemonRepository.allPokemon) {
            names.add(pokemon.getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pokemonSpinner.setAdapter(adapter);

        findViewById(R.id.ivCalculate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cp = cpInput.getText().toString();
                String hp = hpInput.getText().toString();
                String dust = dustInput.getText().toString();
                // With no items the spinner has no selection and this returns null, which the
                // check below turns into the missing-fields message.
                Object name = pokemonSpinner.getSelectedItem();
                // Only emptiness is checked; the values are not parsed here.
                if (name == null || cp.isEmpty() || hp.isEmpty() || dust.isEmpty()) {
                    Toast.makeText(IVCalcInfoActivity.this, getString(R.string.missing_fields), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(IVCalcInfoActivity.this, IVCalcActivity.class);
                // Looked up case-insensitively by name, so the first pokemon whose name matches
                // the selected text is sent.
                intent.putExtra("pokemon", PokemonRepository.findByName((String) name));
                intent.putExtra("cp", cp);
                intent.putExtra("hp", hp);
                intent.putExtra("dust", dust);
                // Sent as text rather than a boolean extra, so the reader must compare against
                // "yes".
                intent.putExtra("powerup", poweredUpBox.isChecked() ? "yes" : "no");
                startActivity(intent);
            }
        });
    }
}
