/*
 * Form fragment that collects country, province, municipality, birth year, sex and relatives
 * count, each through a DFPicker. onClick builds each picker's list from the model's geodata or
 * relatives, from the chosen country or province node, or from nodes built on the spot for years
 * and sexes. It passes in the stored position so the previous choice is preselected.
 * onItemSelected stores the returned node or leaf and its position, updates the button and clears
 * fields that depend on it. checkEntrySetCompleted then shows the go-on button once every required
 * field is set, and province and municipality count as required only for Italy. onDataReady,
 * called by the activity after loading, preselects Italy, and the go-on button saves everything to
 * the shared user before asking the activity to move on.
 */
package com.calvirel.geniusveg.controller.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.controller.ABase;
import com.calvirel.geniusveg.controller.FBase;
import com.calvirel.geniusveg.model.GVModel;
import com.calvirel.geniusveg.model.GVUser;
import com.calvirel.geniusveg.model.allergies.GVAllergy;
import com.calvirel.geniusveg.model.geodata.GVLeaf;
import com.calvirel.geniusveg.model.geodata.GVNode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/*****************************************************************************
 * User configuration fragment
 * This takes care of country/province/municipality/age/sex/relatives selections
 */
public class FUserData extends FBase implements View.OnClickListener, DFPicker.FPickerListener
{
    // Shorthands
    public static FUserData newInstance() {
        FUserData fud = new FUserData();
        return fud;
    }

    // Buttons
    private Button countryB, provinceB, municipalityB, ageB, sexB, relativesB;
    private Button goOnB;

    // Picker Fragment
    private DFPicker pickerDF;

    // Selected positions, used as the pickers' checked items
    private int country   = -1;
    private int province  = -1;
    private int municipality = -1;
    private int age       = -1;
    private int sex       = -1;
    private int relatives = -1;

    // Selected GVLeaf
    private GVNode countryGVN, provinceGVN;
    /**
     * Country and province are kept as nodes because their children fill the next picker. These
     * four leaves are only read for their id or name when saving.
     */
    private GVLeaf municipalityGVL, ageGVL, sexGVL, relativeGVL;

    /*****************************************************************************
     *  FBase
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_userdata, container, false);

        // Only the positions reset when the view is rebuilt; the node and leaf fields keep
        // whatever they held.
        country = -1;
        province = -1;
        municipality = -1;
        age = -1;
        sex = -1;
        relatives = -1;

        countryB = (Button)view.findViewById(R.id.userdatabis_country_B);
        countryB.setOnClickListener(this);
        provinceB = (Button)view.findViewById(R.id.userdatabis_province_B);
        // Province and municipality stay disabled until a country, and then a province, enables
        // them.
        provinceB.setEnabled(false);
        provinceB.setOnClickListener(this);
        municipalityB = (Button)view.findViewById(R.id.userdatabis_municipality_B);
        municipalityB.setEnabled(false);
        municipalityB.setOnClickListener(this);
        ageB = (Button)view.findViewById(R.id.userdatabis_age_B);
        ageB.setOnClickListener(this);
        sexB = (Button)view.findViewById(R.id.userdatabis_sex_B);
        sexB.setOnClickListener(this);
        relativesB = (Button)view.findViewById(R.id.userdatabis_relatives_B);
        relativesB.setOnClickListener(this);
        goOnB = (Button)view.findViewById(R.id.userdatabis_go_on_B);
        // Stays hidden until checkEntrySetCompleted finds every required field set.
        goOnB.setVisibility(View.INVISIBLE);
        goOnB.setOnClickListener(this);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // An open picker is dropped on pause. dismissAllowingStateLoss avoids the exception a
        // plain dismiss can throw after the state has been saved.
        if(pickerDF != null)
            pickerDF.dismissAllowingStateLoss();
    }

    @Override
    public boolean backButtonPressed() {
        return false;
    }

    /*****************************************************************************
     *  DataPicker button listeners
     */
    @Override
    public void onClick(View button) {
        // Clicks that arrive while detached are ignored, since each picker needs the activity as
        // its context.
        if(getActivity() == null) return;

        // Each click gets a new picker. Every case fills it with its own list and stored position,
        // and the shared show call at the end displays it.
        pickerDF = new DFPicker();

        switch (button.getId()) {
            case R.id.userdatabis_country_B:
                pickerDF.init(getActivity(), DFPicker.PickerItem.COUNTRY, GVModel.sharedInstance().getGeoData(),
                        getString(R.string.hint_country), country, false, this);
                break;
            case R.id.userdatabis_province_B:
                // The provinces are the children of countryGVN. This button is enabled only after
                // a country node has been set.
                pickerDF.init(getActivity(), DFPicker.PickerItem.PROVINCE, countryGVN,
                        getString(R.string.hint_province), province, false, this);
                break;
            case R.id.userdatabis_municipality_B:
                pickerDF.init(getActivity(), DFPicker.PickerItem.MUNICIPALITY, provinceGVN,
                        getString(R.string.hint_municipality), municipality, false, this);
                break;
            case R.id.userdatabis_age_B: {
                // Birth years range from computeYear(0) to computeYear(AGE_RANGE - 1)
                // Cheating a little though, by using GVNode data structure
                GVNode base = new GVNode();
                // Adds one leaf per birth year, 81 in all, using the year string as both id and
                // name; this is the only list passed with reversed set to true.
                for (int i = 0; i < AGE_RANGE; i++) {
                    String year = String.valueOf(computeYear(i));
                    base.getChildren().put(year, new GVLeaf(year, year));
                }
                pickerDF.init(getActivity(), DFPicker.PickerItem.AGE, base,
                        getString(R.string.hint_age), age, true, this);
                break;
            }
            case R.id.userdatabis_sex_B: {
                // Lists the two localized strings as both id and name; saveUserData later turns
                // the chosen name into M or F.
                GVNode base = new GVNode();
                String theString = getString(R.string.sex_female);
                base.getChildren().put(theString, new GVLeaf(theString, theString));
                theString = getString(R.string.sex_male);
                base.getChildren().put(theString, new GVLeaf(theString, theString));
                pickerDF.init(getActivity(), DFPicker.PickerItem.SEX, base,
                        getString(R.string.hint_sex), sex, false, this);
                break;
            }
            case R.id.userdatabis_relatives_B:
                pickerDF.init(getActivity(), DFPicker.PickerItem.RELATIVES, GVModel.sharedInstance().getRelatives(),
                        getString(R.string.hint_how_many_people), relatives, false, this);
                break;
            case R.id.userdatabis_go_on_B:
                // Cleared so onPause finds no picker to dismiss; this case returns before the
                // shared show call.
                pickerDF = null;
                // nextActivity runs only when persisting reports success, otherwise the user stays
                // on the form with a toast.
                if(saveUserData()) {
                    ((ABase)getActivity()).nextActivity();
                }
                else {
                    Toast.makeText(getActivity(), "Error while saving user data", Toast.LENGTH_LONG).show();
                }
                return;
        }

        pickerDF.show(getFragmentManager(), DFPicker.class.getName());
    }

    /*****************************************************************************
     *  Data management methods
     */
    void onDataReady()
    {
        GVNode countries = GVModel.sharedInstance().getGeoData();
        if(countries != null) {
            // The entry under key "380" is used if it is named Italy or Italia. Otherwise every
            // child is scanned for either name, and if none matches the form stays unset.
            GVLeaf italy = countries.getChildren().get("380");
            if(italy == null ||
               !(italy.getName().equals("Italy") ^ italy.getName().equals("Italia"))) {
                for (Map.Entry<String, GVLeaf> anEntry : countries.getChildren().entrySet()) {
                    if (anEntry.getValue().getName().equals("Italy") ||
                        anEntry.getValue().getName().equals("Italia")) {
                        italy = anEntry.getValue();
                        break;
                    }
                }
                if(italy == null)
                    return;
            }
            try {
                // If the match is a plain leaf rather than a node, the cast throws and the catch
                // leaves countryGVN and the form unchanged.
                countryGVN = (GVNode)italy;
            }
            catch(Exception ignored) { return; }

            // Find italy position
            ArrayList<GVLeaf> leaves = countries.getChildrenList(false);
            // Stores Italy's index in getChildrenList(false) as the country position, which the
            // country picker then preselects.
            for(int i = 0; i < leaves.size(); i++) {
                GVLeaf aLeaf = leaves.get(i);
                if(aLeaf.getName().equals("Italy") || aLeaf.getName().equals("Italia")) {
                    country = i;
                    break;
                }
            }

            // Only the country text and the province button change here; the go-on button keeps
            // its current visibility.
            countryB.setText(countryGVN.getName());
            provinceB.setEnabled(true);
        }
    }

    @Override
    public void onItemSelected(DFPicker.PickerItem picker, GVLeaf gvl, int position) {
        // A null leaf, meaning OK with no row checked, leaves every field as it was.
        if(gvl != null) {
            switch (picker) {
                case COUNTRY:
                    countryGVN = (GVNode)gvl;
                    country = position;
                    countryB.setText(gvl.getName());

                    // Any country other than Italy clears province and municipality and disables
                    // both buttons, because saveUserData stores fixed codes for them instead.
                    if (!countryGVN.getName().equalsIgnoreCase("Italy") &&
                        !countryGVN.getName().equalsIgnoreCase("Italia")) {
                        province = -1;
                        provinceGVN = null;
                        provinceB.setEnabled(false);
                        provinceB.setText(R.string.hint_province);
                        municipality = -1;
                        municipalityGVL = null;
                        municipalityB.setEnabled(false);
                        municipalityB.setText(R.string.hint_municipality);
                    }
                    else {
                        provinceB.setEnabled(true);
                    }
                    break;
                case PROVINCE:
                    // If the province is the same, skip out
                    // so as to avoid clear municipality data
                    if (provinceGVN == null || !provinceGVN.getName().equals(gvl.getName())) {
                        // Provinces are compared by name, so choosing a different one clears the
                        // municipality and enables its button to list the new province's children.
                        provinceGVN = (GVNode)gvl;
                        province = position;
                        provinceB.setText(gvl.getName());
                        municipality = -1;
                        municipalityGVL = null;
                        municipalityB.setEnabled(true);
                        municipalityB.setText(R.string.hint_municipality);
                    }
                    break;
                case MUNICIPALITY:
                    municipalityGVL = gvl;
                    municipality = position;
                    municipalityB.setText(gvl.getName());
                    break;
                case AGE:
                    ageGVL = gvl;
                    age = position;
                    ageB.setText(gvl.getName());
                    break;
                case SEX:
                    sexGVL = gvl;
                    sex = position;
                    sexB.setText(gvl.getName());
                    break;
                case RELATIVES:
                    relativeGVL = gvl;
                    relatives = position;
                    relativesB.setText(gvl.getName());
                    break;
            }
        }
        // The picker is finished either way, and visibility is recomputed even when nothing
        // changed.
        pickerDF = null;
        checkEntrySetCompleted();
    }

    private void checkEntrySetCompleted()
    {
        // Country names are matched ignoring case here. Without a country the button is always
        // hidden.
        if(countryGVN == null) {
            goOnB.setVisibility(View.INVISIBLE);
            return;
        }
        if(countryGVN.getName().equalsIgnoreCase("Italy") ||
           countryGVN.getName().equalsIgnoreCase("Italia")) {
            if(provinceGVN == null) {
                goOnB.setVisibility(View.INVISIBLE);
                return;
            }
            if(municipalityGVL == null) {
                goOnB.setVisibility(View.INVISIBLE);
                return;
            }
        }
        if(ageGVL == null) {
            goOnB.setVisibility(View.INVISIBLE);
        }
        else if(sexGVL == null) {
            goOnB.setVisibility(View.INVISIBLE);
        }
        else if(relativeGVL == null) {
            goOnB.setVisibility(View.INVISIBLE);
        }
        else {
            goOnB.setVisibility(View.VISIBLE);
        }
    }

    private boolean saveUserData()
    {
        boolean saved = false;
        GVUser theUser = GVModel.sharedInstance().getUser();
        if(countryGVN != null) {
            theUser.setCountry(countryGVN.getId());
            // Any name other than exactly Italy or Italia stores the codes "000" and "000000" for
            // province and municipality.
            if (!countryGVN.getName().equals("Italy") && !countryGVN.getName().equals("Italia")) {
                theUser.setProvince("000");
                theUser.setMunicipality("000000");
            }
            else {
                // A missing required field returns false before persisting, but the values already
                // set on the shared user are kept.
                if(provinceGVN == null) return saved;
                theUser.setProvince(provinceGVN.getId());
                if(municipalityGVL == null) return saved;
                theUser.setMunicipality(municipalityGVL.getId());
            }

            if(relativeGVL == null) return saved;
            theUser.setRelatives(relativeGVL.getId());
            if(ageGVL == null) return saved;
            // Age is stored as the leaf name, which is the birth-year string built in onClick.
            theUser.setAge(ageGVL.getName());
            if(sexGVL == null) return saved;
            // Only the male entry's name, ignoring case, maps to "M". Every other name maps to
            // "F".
            if(sexGVL.getName().equalsIgnoreCase(getString(R.string.sex_male))) {
                theUser.setSex("M");
            } else {
                theUser.setSex("F");
            }
            // Diet is set to GVAllergy.VEGAN for every user saved here. The persist result then
            // decides whether the activity moves on.
            theUser.setDiet(GVAllergy.VEGAN);
            // Persist
            saved = GVModel.sharedInstance().persist(getActivity());
        }

        return saved;
    }

    private static final int MIN_AGE = 16; // Age boundaries for data
    private static final int AGE_RANGE = 81;
    /**
     * Maps a picker position to a birth year. With current year Y, position 0 gives Y minus 96 and
     * position 80 gives Y minus 16, so the youngest age listed is MIN_AGE and the list covers 81
     * years.
     */
    private int computeYear(int position) {
        return Calendar.getInstance().get(Calendar.YEAR) - MIN_AGE - AGE_RANGE + position + 1;
    }
}
