/*
 * Hosts the main screen: a toolbar, a side drawer and a bottom bar around one fragment container,
 * frameContainer. Drawer items, bottom tabs, the title dialog and the back key all lead to
 * navigateTo or handleBack. navigateTo first trims the fragment back stack according to the kind
 * of section, then swaps in a fragment or starts another activity. The public updateToolbarFor,
 * also called from handleBack, restyles the toolbar and moves the bottom-bar highlight, recording
 * the current tab so a second tap on it is ignored. setupDrawer must run before any toolbar
 * styling because it is where the toolbar views are assigned.
 */
package com.taltaro.cityss.actividades.main;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.taltaro.cityss.CityData;
import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.ciudad.ActivityCiudad;
import com.taltaro.cityss.actividades.tutorial.ActivityAyuda;
import com.taltaro.cityss.util.TextStyler;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;

import base.BaseCityActivity;
import config.BuildFlags;
import contact.ContactFragment;
import experiences.ExperienceDetailFragment;
import experiences.ExperienceListFragment;
import helper.HelperOverlay;
import home.DrawerToggleListener;
import home.IconographicFragment;
import app.language.LanguageDialogs;
import app.language.LocaleHelper;
import markers.SalesPointsMapFragment;
import nextstop.ProxParadaFragment;
import permissions.PermissionFragment;
import schedules.HorariosFragment;
import app.share.ShareFragment;
import stops.EscogeParadaFragment;
import stops.ProxGuaguaFragment;
import app.streetview.StreetViewFragment;

public class ActivityMain extends BaseCityActivity {

  private Toolbar toolbar;
  private DrawerLayout drawerLayout;
  private ImageButton backButton;
  /**
   * Public, so code outside the activity can reach it; setToolbarStyle shows it only for the two
   * menuOptions styles.
   */
  public ImageButton menuButton;
  private TextView titleView;
  private BottomNavigationView bottomNavigation;
  private HelperOverlay helperOverlay;
  /**
   * Id of the tab last passed to updateBottomSelection, or 0 when no tab is highlighted; the tab
   * listener ignores taps on this id.
   */
  private int currentBottomItemId = 0;

  /**
   * Assigned in onCreate and again in onResume, so getInstance returns whichever activity was
   * created or resumed most recently.
   */
  private static ActivityMain instance;
  /**
   * Drawer item currently shown as checked, shared by every instance because it is static; it is
   * unchecked and nulled whenever a bottom tab, the iconographic section or a back press that
   * empties the stack takes over.
   */
  private static MenuItem selectedMenuItem;

  public static String sectionTitle;

  public static ActivityMain getInstance() { return instance;}

  //Estructura de la ventana
  public enum ToolbarStyle { standar, back, menuOptionsIconografico, menuOptionsPuntosDeVenta}

  /**
   * navigateTo handles every value: ayuda and ciudad start separate activities, and the rest put a
   * fragment in frameContainer or reuse one.
   */
  public enum Section { iconografico, proxParadaFinal, escogeParadaTabbed, proxGuagua, experienciaList, experienciaDetail, mapaPuntosVenta, horarios, twitter, contacto, ayuda, ciudad, streetView}

  /**
   * Order matters: setupDrawer and setupBottomNavigation assign the toolbar views and the bottom
   * bar that updateToolbarFor later uses.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    instance = this;
    getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.background));

    // Drawer / Toolbar
    setupDrawer();

    initHelper();

    //Implementar menu inferior
    currentBottomItemId = 0;
    setupBottomNavigation();


    //inicialmente se lanza el fragmento iconografico
    navigateTo(Section.iconografico, null);

    //Opciones y estado de la ayuda
    if (!MyApplication.appState.preferences.isHelpShown()) {

      // If help hasn't been shown yet, the help activity opens on top of the iconographic screen
      // already placed; otherwise TextStyler shows its prompt.
      if (BuildFlags.debugLogging)
        Log.d("cityidentity","MOSTRAR AYUDA");
      navigateTo(Section.ayuda, null);

    } else {
      TextStyler.getInstance().showPrompt(this);
    }
  }

/**
 * Activa Back y Home del Toolbar
 */
  private void setupDrawer()
  {
    // If either early return is taken, backButton, menuButton and titleView stay null, and
    // setToolbarStyle uses them directly, so the layout must provide both the drawer and the
    // toolbar.
    drawerLayout = findViewById(R.id.drawerLayout);
    if (drawerLayout == null) return;

    // El toolbar puede no existir aún si se usa en la pantalla principal
    if (toolbar == null) {
      // The toolbar becomes the support action bar so that getSupportActionBar below returns it.
      toolbar = findViewById(R.id.cityidToolbar);
      if (toolbar != null) {
        setSupportActionBar(toolbar);
      }
    }
    if (toolbar == null) return;

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // The up indicator is set to the menu icon but kept hidden; navigation goes through the
      // custom back and menu buttons found below.
      actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
      actionBar.setDisplayHomeAsUpEnabled(false);

      // Se podria poner titulo de la ventana
      actionBar.setTitle(null);

      backButton = findViewById(R.id.toolbar_back_button);
      menuButton = findViewById(R.id.toolbar_menu_options);
      titleView = findViewById(R.id.toolbar_title);

      // The result of handleBack is ignored here, so with an empty stack a press only unchecks the
      // drawer item and nothing closes.
      backButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          handleBack();
        }
      });

      //En estos modos el titulo abre la confirmacion de cambio de modo
      if (BuildFlags.defaultOn || BuildFlags.debugBuild) {
        // Clicks reach showCityDialog only while the title is enabled, and setToolbarStyle enables
        // it only for the iconographic style.
        titleView.setEnabled(false);
        titleView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            showCityDialog();
          }
        });
      }
    }


    DrawerToggleListener drawerToggle =
            new DrawerToggleListener(drawerLayout, toolbar);
    drawerLayout.addDrawerListener(drawerToggle);

    NavigationView navigationView = findViewById(R.id.navigationView);
    if (navigationView != null) {
      // A null tint list keeps the menu icons in their own colours instead of the theme tint.
      navigationView.setItemIconTintList(null);
      setupNavigationListener(navigationView);

      Menu menu = navigationView.getMenu();
      MenuItem languageItem = menu.findItem(R.id.lang);
      // The language item's title is a format string filled with the name of the current language.
      languageItem.setTitle(String.format(getString(R.string.navigation_drawer_change_language), LanguageDialogs.getLanguageName()));

      // These items are disabled, not removed: they stay visible in the drawer but can't be
      // picked.
      if (!BuildFlags.socialNetworksEnabled) {
        MenuItem socialNetworksItem = menu.findItem(R.id.misRedesSociales);
        socialNetworksItem.setEnabled(false);

      }

      if (!BuildFlags.salesPointsMapEnabled) {
        MenuItem mapItem = menu.findItem(R.id.mapaDePuntosVenta);
        mapItem.setEnabled(false);

      }

      // The header's title appears only when CityData.titles has the current language code, and
      // the banner only when at least one banner is loaded.
      View headerLayout = navigationView.getHeaderView(0);

      ImageView drawerImage = headerLayout.findViewById(R.id.imageHeaderDrawer);
      TextView drawerText = headerLayout.findViewById(R.id.textHeaderDrawer);

      String currentLang = LocaleHelper.getCurrentLanguage();
      if (CityData.titles.containsKey(currentLang)) {
        if (drawerText != null)
          drawerText.setText(CityData.titles.get(currentLang));
      }

      if (drawerImage != null && !CityData.banners.isEmpty()) {
        drawerImage.setImageBitmap(CityData.banners.get("exp_banner"));
      }

      menu.findItem(R.id.version);

    }
  }

  private void setupBottomNavigation() {
    // updateBottomSelection checks this field for null, but the public resetBottomIcons and
    // highlightBottomItem assume the bar exists.
    bottomNavigation = findViewById(R.id.bottomNavigation);
    if (bottomNavigation == null) return;

    // Child 0 of the bar is treated as its menu view, holding one item view per menu item in the
    // same order; the loops here and below pair menu.getItem(i) with menuView.getChildAt(i) on
    // that basis.
    BottomNavigationMenuView menuView =
    (BottomNavigationMenuView) bottomNavigation.getChildAt(0);

    for (int i = 0; i < menuView.getChildCount(); i++) {

      BottomNavigationItemView itemView =
      (BottomNavigationItemView) menuView.getChildAt(i);

      // Each item's second child is removed and the inflated layout is appended in its place; both
      // its vertical and horizontal text views get the title, and the highlight methods toggle
      // which of the two shows.
      itemView.removeViewAt(1);

      View customLayout =
      LayoutInflater.from(this)
      .inflate(R.layout.navigation_bottom_menu_item, menuView, false);

      MenuItem menuItem = bottomNavigation.getMenu().getItem(i);

      TextView text = customLayout.findViewById(R.id.textBottomNavigationVertical);
      text.setText(menuItem.getTitle());
      text = customLayout.findViewById(R.id.textBottomNavigationHorizontal);
      text.setText(menuItem.getTitle());

      itemView.addView(customLayout);
    }

    // Returning false means the bar doesn't mark the tapped item as selected itself; the visible
    // highlight comes from updateBottomSelection through updateToolbarFor.
    bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
      @Override public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (currentBottomItemId == itemId)
          return false;
        if (itemId == R.id.menu_history) {
          // Switching tabs drops the drawer selection, so selectMenuItem's duplicate check won't
          // block the next pick of that drawer item.
          if (selectedMenuItem != null) selectedMenuItem.setChecked(false);
          selectedMenuItem = null;
          navigateTo(Section.iconografico, null);
        } else if (itemId == R.id.menu_experiences) {
          if (selectedMenuItem != null) selectedMenuItem.setChecked(false);
          selectedMenuItem = null;
          navigateTo(Section.experienciaList, null);
        } else if (itemId == R.id.menu_schedules) {
          if (selectedMenuItem != null) selectedMenuItem.setChecked(false);
          selectedMenuItem = null;
          navigateTo(Section.horarios, null);
        } else if (itemId == R.id.menu_next_bus) {
          if (selectedMenuItem != null) selectedMenuItem.setChecked(false);
          selectedMenuItem = null;
          navigateTo(Section.escogeParadaTabbed, null);
        }

        return false;
      }
    });
  }

  /**
   * Puts every tab in the unselected look: vertical label shown, horizontal label and circle
   * hidden.
   */
  public void resetBottomIcons() {
    BottomNavigationMenuView menuView = (BottomNavigationMenuView)bottomNavigation.getChildAt(0);
    int size = bottomNavigation.getMenu().size();
    for (int i = 0; i < size; i++) {
      View itemView = menuView.getChildAt(i);
      ImageView iconCircle = itemView.findViewById(R.id.viewCircleBottomIcon);
      TextView textIconVertical = itemView.findViewById(R.id.textBottomNavigationVertical);
      textIconVertical.setVisibility(View.VISIBLE);
      TextView textIconHorizontal = itemView.findViewById(R.id.textBottomNavigationHorizontal);
      textIconHorizontal.setVisibility(View.INVISIBLE);
      iconCircle.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Example: with R.id.menu_schedules only the schedules tab shows its circle and horizontal
   * label; an id that isn't in the menu leaves every tab looking unselected, the same as
   * resetBottomIcons.
   */
  public void highlightBottomItem(int itemId) {
    BottomNavigationMenuView menuView = (BottomNavigationMenuView)bottomNavigation.getChildAt(0);
    Menu menu = bottomNavigation.getMenu();
    int size = bottomNavigation.getMenu().size();
    for (int i = 0; i < size; i++) {
      MenuItem item = menu.getItem(i);
      View itemView = menuView.getChildAt(i);
      ImageView iconCircle = itemView.findViewById(R.id.viewCircleBottomIcon);
      if (itemId == item.getItemId()) {
        iconCircle.setVisibility(View.VISIBLE);
        TextView textIconVertical = itemView.findViewById(R.id.textBottomNavigationVertical);
        textIconVertical.setVisibility(View.INVISIBLE);
        TextView textIconHorizontal = itemView.findViewById(R.id.textBottomNavigationHorizontal);
        textIconHorizontal.setVisibility(View.VISIBLE);
      } else {
        TextView textIconVertical = itemView.findViewById(R.id.textBottomNavigationVertical);
        textIconVertical.setVisibility(View.VISIBLE);
        TextView textIconHorizontal = itemView.findViewById(R.id.textBottomNavigationHorizontal);
        textIconHorizontal.setVisibility(View.INVISIBLE);
        iconCircle.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * Hides any previous overlay before replacing it, so a second call doesn't leave the old one
   * visible.
   */
  private void initHelper() {
    if (helperOverlay != null) {
      helperOverlay.setVisible(false);
    }
    final View root = findViewById(R.id.activity_main_root);
    helperOverlay = new HelperOverlay(this, root);
  }

  public void showHelper() {
    if (helperOverlay != null) {
      helperOverlay.show();
    }
  }

  public void hideHelper() {
    if (helperOverlay != null) {
      helperOverlay.setVisible(false);
    }
  }


  /**
   * The overlay is hidden while paused and shown again in onResume, which also runs after
   * onCreate.
   */
  @Override public void onPause() {
    super.onPause();
    if (helperOverlay != null) {
      helperOverlay.setVisible(false);
    }
  }

  /**
   * instance is set again here so that getInstance points at this activity once it is back in
   * front.
   */
  @Override protected void onResume() {
    super.onResume();
    instance = this;
    if (helperOverlay != null) {
      helperOverlay.show();
    }
  }

  /**
   * Only a PermissionFragment currently in frameContainer receives the result; any other fragment,
   * or an empty container, gets nothing from here.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Fragment current = getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    if (current instanceof PermissionFragment) {
      ((PermissionFragment) current).onPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * Returning true for the delete key consumes it, so it never reaches the default handling.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    //Se ignora la tecla de borrado
    if (keyCode == KeyEvent.KEYCODE_DEL)
      return true;

    // Only the back key goes through handleBack first, and only a false result lets it reach the
    // default handling; every other key goes straight to the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK && handleBack())
      return false;
    else
      return super.onKeyDown(keyCode, event);
  }

  /**
   * The count is read at once, so pops queued with popBackStack and not yet run still count as
   * entries.
   */
  public boolean isBackStackEmpty() {
    FragmentManager fm = getSupportFragmentManager();
    return fm.getBackStackEntryCount() <= 0;
  }

  /**
   * Returns true when it removed an entry and false when the stack was already empty, so onKeyDown
   * can pass the key on to the default handling.
   */
  public boolean handleBack() {
    FragmentManager fm = getSupportFragmentManager();
    if (fm.getBackStackEntryCount() > 0) {
      FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
      String fragmentName = entry.getName();
      if (BuildFlags.debugLogging)
        Log.d("cityidentity", "fragment anterior " + fragmentName);

      // Elimina el fragmento del stack.

      fm.popBackStackImmediate();

      // Actualiza el titulo una vez se termina de cargar el fragmento anterior
      if (fm.getBackStackEntryCount() > 0) {
        // With entries left, the fragment now on top is only logged; the toolbar is left
        // unchanged.
        FragmentManager.BackStackEntry entryNow = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
        String fragmentNameNow = entryNow.getName();
        if (BuildFlags.debugLogging)
          Log.d("cityidentity", "fragment ahora " + fragmentNameNow);

      } else {
        //se debe mostrar fragmentIconografico
        if (BuildFlags.debugLogging)
          Log.d("cityidentity", "fragment vista ahora que esta cargada NO HAY ");
        // The stack is now empty, so the fragment showing is the one placed without a back-stack
        // entry, which navigateTo does only for the iconographic section; the drawer selection is
        // cleared and the toolbar restored for that section.
        if (selectedMenuItem != null) selectedMenuItem.setChecked(false);
        selectedMenuItem = null;

        //se muestra el nombre de la ciudad que este definida en CityData.titles
        String currLang = LocaleHelper.getCurrentLanguage();
        // Example: with the current language present in CityData.titles on a debug build with
        // debugMode set, the title is that city name plus " (des)"; with no match the title stays
        // empty.
        String cityName = "";
        if (currLang != null && CityData.titles.containsKey(currLang)) {
          cityName = CityData.titles.get(currLang);
          if (BuildFlags.debugBuild) {
            if (MyApplication.appState.debugMode) {
              cityName += " (des)";
            }
          }
        }
        updateToolbarFor(ActivityMain.Section.iconografico, cityName);
      }

      return true;
    } else {
      if (selectedMenuItem != null) selectedMenuItem.setChecked(false);
      selectedMenuItem = null;

      return false;
    }
  }

  /**
   * The language item opens the picker before the duplicate check, so it works even when it is the
   * checked item. Picking the checked item again is ignored, and an id not listed here does
   * nothing.
   */
  private void selectMenuItem(int itemId) {
    Section next;

    if (itemId == R.id.lang) {
      LanguageDialogs.show(this, getApplication(), languageChangeListener);
      return;
    } else if (selectedMenuItem != null && selectedMenuItem.getItemId() == itemId) {
      return;
    } else if (itemId == R.id.proximaParadaGiganteFinal) {
      next = Section.proxParadaFinal;
    } else if (itemId == R.id.mapaDePuntosVenta) {
      next = Section.mapaPuntosVenta;
    } else if (itemId == R.id.misRedesSociales) {
      next = Section.twitter;
    } else if (itemId == R.id.contactoTransito) {
      next = Section.contacto;
    } else if (itemId == R.id.ayuda) {
      next = Section.ayuda;
    } else if (itemId == R.id.cambioModo) {
      next = Section.ciudad;
    } else {
      return;
    }

    navigateTo(next, null);
  }

  private final LanguageDialogs.LanguageSelectionCallback languageChangeListener =
  new LanguageDialogs.LanguageSelectionCallback() {
    @Override public void onLanguageSelected(String displayLanguage, Application application) {
      // Keeps the text before the first "#"; for example, "es#Español" gives "es". A value without
      // "#" is used whole.
      String languageCode = displayLanguage.split("#")[0];
      MyApplication.applyLanguage(languageCode, application);
      MyApplication.appState.reload(application);
      // recreate runs attachBaseContext again, which wraps the context in the new language, and
      // onCreate rebuilds the drawer texts.
      recreate();
    }
  };

  /**
   * selectMenuItem runs before selectedMenuItem is overwritten, so its duplicate check compares
   * against the previous pick.
   */
  private void setupNavigationListener(NavigationView navigationView) {
    navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
      @Override public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Maneja la selección por id (cambio de idioma y navegación general)
        selectMenuItem(menuItem.getItemId());
        //Idioma y ayuda no quedan marcados como seleccionados
        if (menuItem.getItemId() != R.id.lang && menuItem.getItemId() != R.id.ayuda) {
          // Language and help are never recorded as checked; every other id is, even one that
          // selectMenuItem ignored.
          selectedMenuItem = menuItem;
          menuItem.setChecked(true);
        }
        drawerLayout.closeDrawers();

        // Returning true tells NavigationView the selection was handled, so it may show the item
        // as selected; the drawer closes in every case.
        return true;
      }
    });
  }

  //Coloca el titulo de la pagina ajustado a los estilos definidas Back, Default, Puntos de venta, Iconografica
  public void updateToolbarFor(ActivityMain.Section section, String newTitle) {
    // Each section maps to a toolbar style and a bottom tab, where 0 means no tab. ayuda and
    // ciudad change nothing because they open separate activities. The default case covers
    // proxParadaFinal, twitter and contacto: back style and no tab.
    switch (section) {
      case iconografico:
        setToolbarStyle(ActivityMain.ToolbarStyle.menuOptionsIconografico, newTitle);
        updateBottomSelection(R.id.menu_history);
        break;
      case experienciaList:
      case experienciaDetail:
        setToolbarStyle(ActivityMain.ToolbarStyle.back, newTitle);
        updateBottomSelection(R.id.menu_experiences);
        break;
      case mapaPuntosVenta:
        setToolbarStyle(ActivityMain.ToolbarStyle.menuOptionsPuntosDeVenta, newTitle);
        updateBottomSelection(0);
        break;
      case horarios:
        setToolbarStyle(ActivityMain.ToolbarStyle.back, newTitle);
        updateBottomSelection(R.id.menu_schedules);
        break;
      case ayuda:
      case ciudad:
        break;
      case escogeParadaTabbed:
      case proxGuagua:
      case streetView:
        setToolbarStyle(ActivityMain.ToolbarStyle.back, newTitle);
        updateBottomSelection(R.id.menu_next_bus);
        break;
      default:
        setToolbarStyle(ActivityMain.ToolbarStyle.back, newTitle);
        updateBottomSelection(0);
    }
  }

  /**
   * Always makes the bar visible. currentBottomItemId is stored last, so the tab listener ignores
   * the next tap on the highlighted tab; with 0, every tab tap goes through.
   */
  private void updateBottomSelection(int itemId) {
    if (bottomNavigation == null)
      return;

    bottomNavigation.setVisibility(View.VISIBLE);
    if (itemId != 0) {
      highlightBottomItem(itemId);
    } else {
      resetBottomIcons();
    }

    currentBottomItemId = itemId;
  }

  /**
   * Navega a la seccion indicada
   */
  public void navigateTo(Section section, Bundle args) {

    // Pop existing stack as needed
    popBackStackFor(section);

    // popBackStackFor only queues its pops, and the commits below go into the same manager queue
    // after them, so the pops run first.
    switch (section) {
      case iconografico: {
        if (selectedMenuItem != null) selectedMenuItem.setChecked(false);
        selectedMenuItem = null;

        FragmentManager fm = getSupportFragmentManager();
        // The count is read before the queued pops have run, so with entries present no new
        // fragment is made and an existing fragment tagged fragmentIconografico only receives the
        // new arguments. With an empty stack, the fragment replaces the container without a
        // back-stack entry and becomes the base that back presses return to.
        if (fm.getBackStackEntryCount() == 0) {
          Fragment iconographicFragment = new IconographicFragment();

          if (args != null)
            iconographicFragment.setArguments(args);
          FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
          ft.replace(R.id.frameContainer, iconographicFragment, "fragmentIconografico");
          ft.commit();
          break;
        } else if (fm.getBackStackEntryCount() != 0) {
          Fragment visibleFragment = getSupportFragmentManager().findFragmentByTag("fragmentIconografico");
          if (visibleFragment instanceof IconographicFragment) {
            if (args != null)
              ((IconographicFragment) visibleFragment).updateArguments(args);
            break;
          }
        }

        break;
      }
      case proxParadaFinal:
        // showFragment ignores the request while a fragment with the same tag is still registered.
        showFragment(new ProxParadaFragment(), args, "fragmentProxParadaFinal", false);
        break;
      case escogeParadaTabbed:
        showFragment(new EscogeParadaFragment(), args, "fragmentEscogeParadaTabbed", false);
        break;
      case proxGuagua:
        showFragment(new ProxGuaguaFragment(), args, "fragmentProxGuagua", false);
        break;
      case contacto:
        showFragment(new ContactFragment(), args, "fragmentContacto", false);
        break;
      case horarios:
        showFragment(new HorariosFragment(), args, "fragmentHorarios", false);
        break;
      case twitter:
        showFragment(new ShareFragment(), args, "fragmentRedesSociales", false);
        break;
      case mapaPuntosVenta:
        // With the flag off, this section does nothing beyond the pops popBackStackFor has already
        // queued.
        if (BuildFlags.salesPointsMapEnabled) {
          showFragment(new SalesPointsMapFragment(), args, "fragmentMapaPuntosVenta", false);
          break;
        } else {
          break;
        }
      case experienciaList:
        // With no experiences loaded no fragment opens, although popBackStackFor has already
        // queued its pops.
        if(!CityData.experiences.isEmpty()) {
          Fragment fragment = new ExperienceListFragment();
          showFragment(fragment, args, "fragmentExperienciaList", false);
        }
        break;
      case experienciaDetail: {
        Fragment fragment = new ExperienceDetailFragment();
        // Passing true adds the detail on top of the current fragment instead of replacing it, so
        // the list stays underneath; popBackStackFor also keeps the stack for this section.
        showFragment(fragment, args, "fragmentExperienciaDetail", true);
        break;
      }
      case ayuda:
        // Help is a separate activity started on top of this one, and popBackStackFor leaves the
        // stack untouched for it.
        Intent helpIntent = new Intent(this, ActivityAyuda.class);
        startActivity(helpIntent);
        break;
      case ciudad:
        Intent modeIntent = new Intent(this, ActivityCiudad.class);
        startActivity(modeIntent);
        // finish closes this screen after starting the mode activity, so back won't return here.
        finish();
        break;
      case streetView:
        showFragment(new StreetViewFragment(), args, "fragmentStreetView", false);
        break;
    }
  }
    /**
     * popBackStackImmediate is synchronous, so the count drops on each pass and the loop ends once
     * every entry is gone.
     */
    public void clearBackStack() {
      FragmentManager fm = getSupportFragmentManager();
      while (fm.getBackStackEntryCount() > 0) {
        fm.popBackStackImmediate();
      }
    }

    /**
     * Example: with entries [A, B, C], horarios pops from A inclusive and leaves none, proxGuagua
     * keeps all three, and ciudad removes only C. With an empty stack, every section except ayuda
     * reaches the final popBackStack, which then has no entry to remove.
     */
    private void popBackStackFor(Section section) {
      if (section == Section.ayuda) return; // la ayuda es una actividad aparte

      FragmentManager fm = getSupportFragmentManager();
      if (fm.getBackStackEntryCount() > 0) {
        switch (section) {
          case iconografico:
          case experienciaList:
          case escogeParadaTabbed:
          case proxParadaFinal:
          case mapaPuntosVenta:
          case horarios:
          case twitter:
          case contacto:
            // Section-switching fragments: pop to the very first entry to clear the stack
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return;
          case proxGuagua:
          case streetView:
          case experienciaDetail:
            // Detail fragments keep the stack
            return;
          default:
            break;
        }
      }
      // Others: pop only the top entry
      fm.popBackStack();
    }

      /**
       * The tag check stops a second copy while one with that tag is registered. addToBackStack
       * chooses add or replace, not whether an entry is made: every call records a back-stack
       * entry named by the tag, and handleBack logs that name.
       */
      private void showFragment(Fragment fragment, Bundle args, String tag, boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment existing = fm.findFragmentByTag(tag);
        if (existing != null) return;

        if (args != null) fragment.setArguments(args);

        FragmentTransaction transaction = fm.beginTransaction();
        if (addToBackStack) {
          transaction.add(R.id.frameContainer, fragment, tag);
        } else {
          transaction.replace(R.id.frameContainer, fragment, tag);
        }
        transaction.addToBackStack(tag);
        transaction.commit();
      }


    /**
     * Needs the views assigned in setupDrawer. Only the iconographic style enables the title,
     * which is what lets a click on it open the mode dialog; standar hides both buttons.
     */
    private void setToolbarStyle(ToolbarStyle style, String title)
    {
      titleView.setText(title);
      switch (style) {
        case back:
          titleView.setEnabled(false);
          backButton.setVisibility(View.VISIBLE);
          menuButton.setVisibility(View.GONE);
          break;
        case standar:
          titleView.setEnabled(false);
          backButton.setVisibility(View.GONE);
          menuButton.setVisibility(View.GONE);
          break;
        case menuOptionsPuntosDeVenta:
          titleView.setEnabled(false);
          backButton.setVisibility(View.GONE);

          menuButton.setVisibility(View.VISIBLE);
          break;
        case menuOptionsIconografico:
          backButton.setVisibility(View.GONE);

          titleView.setEnabled(true);
          menuButton.setVisibility(View.VISIBLE);
          break;
      }
      // The word laid over the menu button shows and hides with it.
      findViewById(R.id.toolbar_menu_word).setVisibility(menuButton.getVisibility());
    }

    /**
     * The button in the positive slot carries the cancel label and only closes the dialog; the one
     * in the negative slot carries OK and calls selectMenuItem, which starts ActivityCiudad and
     * finishes this activity unless that item is already the checked one.
     */
    private void showCityDialog() {
      TextView tv = TextStyler.getInstance().buildTitle(this,getString(R.string.titulo_cambio_modo), 22);
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
              .setCustomTitle(tv)
              .setMessage(R.string.pregunta_cambio_modo)
              .setPositiveButton(R.string.btn_cancelar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  //cancela
                }
              })
              .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  //Ok, se activara la seccion cambio de modo cityss
                  selectMenuItem(R.id.cambioModo);
                }
              })
              .setCancelable(true)
              .setIcon(android.R.drawable.ic_dialog_alert);
      alertDialog.show();
    }

    /**
     * Runs before onCreate and again after recreate; with a non-empty current language the base
     * context is wrapped so resources load in that language, and otherwise it is used as it is.
     */
    @Override protected void attachBaseContext(Context base) {
      if (BuildFlags.debugLogging)
        Log.d("LANG","attachBaseContext - " + LocaleHelper.getCurrentLanguage());
      if (LocaleHelper.getCurrentLanguage().isEmpty()) {
        super.attachBaseContext(base);
      } else {
        super.attachBaseContext(LocaleHelper.wrapContext(base, LocaleHelper.getCurrentLanguage()));
      }
    }
  }
