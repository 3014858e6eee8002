/*
 * Home screen that switches, inside one layout, between a section menu and a settings panel, and
 * shows the home, help or settings header buttons to match. Settings toggles are written to the
 * key store when they change, and saveConfig writes them again whenever the panel closes, back is
 * pressed or a language is picked. The chosen language is read back from the bold style of the
 * Spanish label. When it differs from the stored locale, the activity relaunches itself with the
 * static fromConfig flag set, so the new instance reopens on the settings panel. Menu buttons and
 * the section spinner hand navigation to NavigationController.
 */
package com.zenrilix.crtm.nfc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenrilix.crtm.nfc.banner.BannerTask;
import com.zenrilix.crtm.nfc.controller.KeyStoreController;
import com.zenrilix.crtm.nfc.controller.NavigationController;
import com.zenrilix.crtm.nfc.utils.LocaleUtils;

import java.util.Locale;

@SuppressWarnings("ResourceType")
public class MainActivity extends CRTMFragmentActivity {

    Spinner sections;
    /**
     * Static so it outlives the self-relaunch in saveConfig: true makes the next onCreate open on
     * the settings panel instead of the menu.
     */
    private static boolean fromConfig = false;
    private View configuration;
    private View menu;
    private View imageBottom;
    private Locale locale = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setUpSections();
        findViewById(R.id.layoutSpinner).setVisibility(View.GONE);

        findViewById(R.id.buttonHome).setVisibility(View.GONE);
        findViewById(R.id.buttonAyuda).setVisibility(View.VISIBLE);
        findViewById(R.id.buttonConfiguracion).setVisibility(View.VISIBLE);

        imageBottom = findViewById(R.id.imageBottom);
        menu = findViewById(R.id.menu);
        configuration = findViewById(R.id.configuration);

        menu.setVisibility(View.VISIBLE);
        configuration.setVisibility(View.GONE);

        // These two lines decide the first panel: only after a language-driven relaunch does
        // settings win.
        menu.setVisibility(fromConfig?View.GONE:View.VISIBLE);
        configuration.setVisibility(fromConfig? View.VISIBLE:View.GONE);

        // The settings panel needs its toggles, language highlight and header buttons refilled,
        // since this is a fresh instance.
        if ( fromConfig ) {
            setUpConfig();
        }

        // Home closes settings and restores the menu header and bottom image before saving,
        // because saveConfig may relaunch the activity right after.
        findViewById(R.id.buttonHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.buttonHome).setVisibility(View.GONE);
                findViewById(R.id.buttonAyuda).setVisibility(View.VISIBLE);
                findViewById(R.id.buttonConfiguracion).setVisibility(View.VISIBLE);
                imageBottom.setVisibility(View.VISIBLE);
                menu.setVisibility(View.VISIBLE);
                configuration.setVisibility(View.GONE);
                saveConfig();
            }
        });

        findViewById(R.id.buttonConfiguracion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True when the panel is open and this click closes it; only in that case are
                // settings saved before setUpConfig runs again.
                boolean config2menu = configuration.getVisibility() == View.VISIBLE;
                menu.setVisibility(config2menu ? View.VISIBLE : View.GONE);
                configuration.setVisibility(config2menu ? View.GONE : View.VISIBLE);

                if ( config2menu ) {
                    saveConfig();
                }

                setUpConfig();
            }
        });

        findViewById(R.id.buttonAyuda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, AyudaActivity.class));
            }
        });


        checkFirstTime();

    }

    /**
     * Offers the help screen once: the first-time flag is cleared right after the dialog is shown,
     * whatever the user answers, so later launches skip it.
     */
    private void checkFirstTime() {

        if ( KeyStoreController.getKeyStore(getApplicationContext()).isFirstTime(getApplicationContext()) ) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            alertDialogBuilder
                    .setMessage(R.string.ayuda_firsttime_text)
                    .setTitle(R.string.ayuda_firsttime_title)
                    .setPositiveButton(R.string.ayuda_si,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // Open help screen
                            startActivity(new Intent(MainActivity.this, AyudaActivity.class));
                        }
                    })
                    .setNegativeButton(R.string.ayuda_no,new DialogInterface.OnClickListener() {
                        // Declining only dismisses the dialog; the flag is still cleared below.
                        public void onClick(DialogInterface dialog,int id) {
                        }
                    }); AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
        }

        KeyStoreController.getKeyStore(getApplicationContext()).setFirstTime(false, getApplicationContext());

    }

    /**
     * The stored locale is applied again and the banner reloaded each time the activity comes to
     * the front, not only on creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocaleUtils.checkLocale(getApplicationContext());
        // Setup banner
        setUpBanner();

    }

    /**
     * Loads every toggle from the key store and wires its listeners, and draws the toggleCajeros
     * background at alpha 128 of 255, half transparent. It also hides the bottom image and leaves
     * only the home button in the header; both settings entry paths rely on it for that header
     * state.
     */
    private void setUpConfig() {
        LocaleUtils.checkLocale(getApplicationContext());
        imageBottom.setVisibility(View.GONE);

        ((ToggleButton)findViewById(R.id.toggleGestion)).setChecked(KeyStoreController.getKeyStore(getApplicationContext()).getOficinasGestion(getApplicationContext()));
        ((ToggleButton)findViewById(R.id.toggleInformacion)).setChecked(KeyStoreController.getKeyStore(getApplicationContext()).getOficinasInformacion(getApplicationContext()));
        ((ToggleButton)findViewById(R.id.toggleMetro)).setChecked(KeyStoreController.getKeyStore(getApplicationContext()).getEstacionesMetro(getApplicationContext()));
        ((ToggleButton)findViewById(R.id.toggleEstancos)).setChecked(KeyStoreController.getKeyStore(getApplicationContext()).getEstancos(getApplicationContext()));
        ((ToggleButton)findViewById(R.id.toggleCajeros)).setChecked(KeyStoreController.getKeyStore(getApplicationContext()).getCajeros(getApplicationContext()));
        ((ToggleButton)findViewById(R.id.toggleCajeros)).getBackground().setAlpha(128);

        ((ToggleButton)findViewById(R.id.toggleGestion)).setOnClickListener(new View.OnClickListener() {
            // Each toggle saves its own state on every click, so a change is kept even if the
            // panel is left without passing through saveConfig.
            @Override
            public void onClick(View view) {
                KeyStoreController.getKeyStore(getApplicationContext()).guardarOficinasGestion(((ToggleButton)findViewById(R.id.toggleGestion)).isChecked(), getApplicationContext());
            }
        });
        ((ToggleButton)findViewById(R.id.toggleInformacion)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyStoreController.getKeyStore(getApplicationContext()).guardarOficinasInformacion(((ToggleButton)findViewById(R.id.toggleInformacion)).isChecked(), getApplicationContext());
            }
        });
        ((ToggleButton)findViewById(R.id.toggleMetro)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyStoreController.getKeyStore(getApplicationContext()).guardarEstacionesMetro(((ToggleButton)findViewById(R.id.toggleMetro)).isChecked(), getApplicationContext());
            }
        });
        ((ToggleButton)findViewById(R.id.toggleEstancos)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyStoreController.getKeyStore(getApplicationContext()).guardarEstancos(((ToggleButton)findViewById(R.id.toggleEstancos)).isChecked(), getApplicationContext());
            }
        });
        ((ToggleButton)findViewById(R.id.toggleCajeros)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyStoreController.getKeyStore(getApplicationContext()).guardarCajeros(((ToggleButton)findViewById(R.id.toggleCajeros)).isChecked(), getApplicationContext());
            }
        });

        // The chosen language label becomes bold white and the other becomes normal grey
        // 0xFFDDDDDD. saveConfig later reads the bold style of textViewEsp as the selected
        // language, so this styling carries state as well as looks.
        View spa = findViewById(R.id.spa);
        View eng = findViewById(R.id.eng);

        spa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView)findViewById(R.id.textViewEsp)).setTypeface(null, Typeface.BOLD);
                ((TextView)findViewById(R.id.textViewEng)).setTypeface(null, Typeface.NORMAL);
                ((TextView)findViewById(R.id.textViewEsp)).setTextColor(Color.WHITE);
                ((TextView)findViewById(R.id.textViewEng)).setTextColor(0xFFDDDDDD);
                ((ImageView)findViewById(R.id.imageEsp)).setSelected(true);
                ((ImageView)findViewById(R.id.imageEng)).setSelected(false);
                // Picking a language saves at once, which can relaunch the activity with the new
                // locale.
                saveConfig();
            }
        });

        eng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView)findViewById(R.id.textViewEsp)).setTypeface(null, Typeface.NORMAL);
                ((TextView)findViewById(R.id.textViewEng)).setTypeface(null, Typeface.BOLD);
                ((TextView)findViewById(R.id.textViewEsp)).setTextColor(0xFFDDDDDD);
                ((TextView)findViewById(R.id.textViewEng)).setTextColor(Color.WHITE);
                ((ImageView)findViewById(R.id.imageEsp)).setSelected(false);
                ((ImageView)findViewById(R.id.imageEng)).setSelected(true);
                saveConfig();
            }
        });

        // The initial highlight follows the stored locale: "es" in any letter case marks Spanish,
        // and any other value marks English.
        if ( LocaleUtils.getLocale(getApplicationContext()).equalsIgnoreCase("es") ) {
            ((TextView)findViewById(R.id.textViewEsp)).setTypeface(null, Typeface.BOLD);
            ((TextView)findViewById(R.id.textViewEng)).setTypeface(null, Typeface.NORMAL);
            ((TextView)findViewById(R.id.textViewEsp)).setTextColor(Color.WHITE);
            ((TextView)findViewById(R.id.textViewEng)).setTextColor(0xFFDDDDDD);
            ((ImageView)findViewById(R.id.imageEsp)).setSelected(true);
            ((ImageView)findViewById(R.id.imageEng)).setSelected(false);
        } else {
            ((TextView)findViewById(R.id.textViewEsp)).setTypeface(null, Typeface.NORMAL);
            ((TextView)findViewById(R.id.textViewEng)).setTypeface(null, Typeface.BOLD);
            ((TextView)findViewById(R.id.textViewEsp)).setTextColor(0xFFDDDDDD);
            ((TextView)findViewById(R.id.textViewEng)).setTextColor(Color.WHITE);
            ((ImageView)findViewById(R.id.imageEsp)).setSelected(false);
            ((ImageView)findViewById(R.id.imageEng)).setSelected(true);
        }

        findViewById(R.id.buttonAyuda).setVisibility(View.GONE);
        findViewById(R.id.buttonConfiguracion).setVisibility(View.GONE);
        findViewById(R.id.buttonHome).setVisibility(View.VISIBLE);

    }

    /**
     * Saves all five toggles, then derives the language from the Spanish label's style and
     * restarts only on a real es/en switch. Example: the stored value is "es" and English was
     * tapped, so textViewEsp is normal. That gives restartActivity = true, the locale becomes "en"
     * and the activity relaunches.
     */
    private void saveConfig() {
        KeyStoreController.getKeyStore(getApplicationContext()).guardarOficinasGestion(((ToggleButton)findViewById(R.id.toggleGestion)).isChecked(), getApplicationContext());
        KeyStoreController.getKeyStore(getApplicationContext()).guardarOficinasInformacion(((ToggleButton)findViewById(R.id.toggleInformacion)).isChecked(), getApplicationContext());
        KeyStoreController.getKeyStore(getApplicationContext()).guardarEstacionesMetro(((ToggleButton)findViewById(R.id.toggleMetro)).isChecked(), getApplicationContext());
        KeyStoreController.getKeyStore(getApplicationContext()).guardarEstancos(((ToggleButton)findViewById(R.id.toggleEstancos)).isChecked(), getApplicationContext());
        KeyStoreController.getKeyStore(getApplicationContext()).guardarCajeros(((ToggleButton)findViewById(R.id.toggleCajeros)).isChecked(), getApplicationContext());

        String localeString = LocaleUtils.getLocale(getApplicationContext());
        boolean restartActivity;

        // A null typeface on textViewEsp counts as English, the same as a normal style.
        if ( ((TextView)findViewById(R.id.textViewEsp)).getTypeface() != null ) {
            if ( ((TextView)findViewById(R.id.textViewEsp)).getTypeface().getStyle() == Typeface.BOLD ) {
                // A stored value that is neither "es" nor "en" never triggers a restart, although
                // changeLocale still runs.
                restartActivity = localeString.equalsIgnoreCase("en");
                LocaleUtils.changeLocale("es", getApplicationContext());
            } else {
                restartActivity = localeString.equalsIgnoreCase("es");
                LocaleUtils.changeLocale("en", getApplicationContext());
            }
        } else {
            restartActivity = localeString.equalsIgnoreCase("es");
            LocaleUtils.changeLocale("en", getApplicationContext());
        }

        // CLEAR_TOP plus NEW_TASK starts MainActivity again so resources load in the new locale,
        // and fromConfig makes that instance reopen on settings. With no switch, the flag is reset
        // so a later recreation starts on the menu.
        if ( restartActivity ) {
            Intent i = new Intent(MainActivity.this,MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fromConfig = true;
            startActivity(i);
            // Fades between the old and the relaunched screen instead of using the default
            // transition.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else
            fromConfig = false;

    }

    /**
     * Fills the section spinner from secciones_array_main, with separate layouts for the closed
     * item and the dropdown rows.
     */
    private void setUpSections() {
        sections = (Spinner) findViewById(R.id.spinnerSeccion);
        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(this, R.array.secciones_array_main, R.layout.spinner_item_top);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item_top_dropdown);
        sections.setAdapter(spinnerArrayAdapter);
        sections.setSelection(0);
        sections.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 never navigates, and position n goes to section n-1, so 3 leads to 2.
                // The check also ignores the selection callback that Spinner fires for the preset
                // position 0.
                if (position != 0) {
                    NavigationController.getInstance().navigateTo(position - 1, MainActivity.this, sections);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        findViewById(R.id.buttonHome).setVisibility(View.INVISIBLE);
    }


    /**
     * Each of these handlers passes a fixed NavigationController section constant and the spinner
     * to navigateTo.
     */
    public void showConsultas(View view) {
        NavigationController.getInstance().navigateTo(NavigationController.s_CONSULTA_DE_SALDO, this, sections);
    }

    public void showOficinasGestion(View view) {
        NavigationController.getInstance().navigateTo(NavigationController.s_OFICINAS_DE_GESTION, this, sections);
    }

    public void showMisTarjetas(View view) {
        NavigationController.getInstance().navigateTo(NavigationController.s_MIS_TARJETAS, this, sections);
    }

    public void comprarTitulos(View view){
        NavigationController.getInstance().navigateTo(NavigationController.s_COMPRA_TITULOS, this, sections);
    }


    public void showPuntosRecarga(View view) {
        NavigationController.getInstance().navigateTo(NavigationController.s_PUNTOS_RECARGA, this, sections);
    }

    /**
     * Returns the fully qualified class name, for example com.zenrilix.crtm.nfc.MainActivity.
     */
    @Override
    protected String getTAG2() {
        return getClass().getName();
    }

    /**
     * A new BannerTask is built for the banner view on every call, so each resume reloads the
     * banner.
     */
    private void setUpBanner() {
        ImageView bannerPic = (ImageView) findViewById(R.id.banner);
        new BannerTask(bannerPic, getApplicationContext()).execute();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Only when the locale field holds a value is it pushed into the new configuration, made
        // the JVM default and applied to the base resources.
        if (locale != null)
        {
            newConfig.locale = locale;
            Locale.setDefault(locale);
            getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * While settings are open, back acts like the home button and saves, which may relaunch the
     * activity; otherwise the normal back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        boolean config2menu = configuration.getVisibility() == View.VISIBLE;
        if ( config2menu ) {
            findViewById(R.id.buttonHome).setVisibility(View.GONE);
            findViewById(R.id.buttonAyuda).setVisibility(View.VISIBLE);
            findViewById(R.id.buttonConfiguracion).setVisibility(View.VISIBLE);
            configuration.setVisibility(View.GONE);
            menu.setVisibility(View.VISIBLE);
            imageBottom.setVisibility(View.VISIBLE);
            saveConfig();
        } else {
            super.onBackPressed();
        }
    }
}
