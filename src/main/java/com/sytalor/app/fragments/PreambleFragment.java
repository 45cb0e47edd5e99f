/*
 * Edits a preamble text with an optional weather line taken from the user's current location, and
 * hands the result to the host activity when done is tapped. The fragment is created either for a
 * new preamble with a showWeather flag, or for an existing Preamble whose stored weather text
 * decides the flag. Fetching runs updateWeather, then getWeather, then getLocation when no
 * location is cached, then getWeatherInLocation, and ends in setWeather on success or
 * showUnableToRetrieveWeatherLayout when there is no location or the request fails. showWeather
 * records whether the weather line belongs to the preamble, and the done button reads it to choose
 * between the field's text and an empty string. The microphone tap is passed on to the host, and
 * addRecognizedText appends text given by a caller to the editor.
 */
package com.sytalor.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytalor.app.R;
import com.sytalor.app.helpers.MyLocation;
import com.sytalor.app.models.Preamble;
import com.sytalor.app.retrofit.Retrofit;
import com.sytalor.app.retrofit.WeatherResponse;
import com.sytalor.app.views.SurveyFieldView;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PreambleFragment extends Fragment{

    private PreambleFragmentListener fragmentListener;
    private static final String SHOW_WEATHER_ARG = "SHOW_WEATHER_ARG";
    private static final String PREAMBLE_ARG = "PREAMBLE_ARG";
    private static final String SHOW_WEATHER_STATE = "SHOW_WEATHER_STATE";

    /**
     * Set from the arguments in onCreate; it becomes true when weather is shown and false when the
     * user removes it with the field's right button.
     */
    private boolean showWeather;
    private SurveyFieldView weatherConditionsSfv;
    private EditText preambleEt;
    private Preamble preamble;
    /**
     * Cached after the first lookup that finds a location, so later refreshes go straight to the
     * weather request.
     */
    private Location userLocation;
    private LinearLayout spinnerLayout;
    private LinearLayout addWeatherConditionsLayout;
    /**
     * Last text built by setWeather; lets the add button show it again without a new request.
     */
    private String weatherCondition;
    private View unableToRetrieveWeatherLayout;

    /**
     * For a new preamble: preamble stays null, so onViewCreated fetches weather when showWeather
     * is true.
     */
    public static PreambleFragment newInstance(boolean showWeather) {
        PreambleFragment fragment = new PreambleFragment();
        Bundle arg = new Bundle();
        arg.putBoolean(SHOW_WEATHER_ARG, showWeather);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * For editing: onCreate works out showWeather from the preamble's weather text.
     */
    public static PreambleFragment newInstance(Preamble preamble) {
        PreambleFragment fragment = new PreambleFragment();
        Bundle arg = new Bundle();
        arg.putSerializable(PREAMBLE_ARG, preamble);
        fragment.setArguments(arg);
        return fragment;
    }

   @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            fragmentListener = (PreambleFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement PreambleFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SytaLorApp", "onCreate");
        // A preamble argument overrides SHOW_WEATHER_ARG: weather text such as "18°C, Clear Sky"
        // gives true, and empty text gives false. Without arguments, the flag is false.
        if(getArguments() != null) {
            if(getArguments().containsKey(SHOW_WEATHER_ARG)) {
                showWeather = getArguments().getBoolean(SHOW_WEATHER_ARG, false);
            } else {
                showWeather = false;
            }

            if(getArguments().containsKey(PREAMBLE_ARG)) {
                preamble = (Preamble) getArguments().getSerializable(PREAMBLE_ARG);
                if(preamble != null){
                    showWeather = !TextUtils.isEmpty(preamble.getWeatherCondition());
                }
            }
        } else {
            showWeather = false;
        }
        // The instance is kept across configuration changes, so preamble, userLocation and
        // weatherCondition keep their values, and onCreate is not run again for it.
        setRetainInstance(true);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SHOW_WEATHER_STATE, showWeather);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A saved flag replaces the value that onCreate worked out.
        if(savedInstanceState != null) {
            // onSaveInstanceState stores the flag under SHOW_WEATHER_STATE.
            showWeather = savedInstanceState.getBoolean(SHOW_WEATHER_STATE, false);
        }
        return inflater.inflate(R.layout.fragment_preamble, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        spinnerLayout = (LinearLayout) view.findViewById(R.id.spinner_layout);
        addWeatherConditionsLayout = (LinearLayout) view.findViewById(R.id.add_weather_conditions_layout);
        addWeatherConditionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no cached text, a tap starts a fetch; otherwise the cached text is shown at
                // once and the weather line counts as included again.
                if(TextUtils.isEmpty(weatherCondition)) {
                    updateWeather();
                } else {
                    weatherConditionsSfv.setText(weatherCondition);
                    weatherConditionsSfv.setVisibility(View.VISIBLE);
                    showWeather = true;
                }
            }
        });

        weatherConditionsSfv = (SurveyFieldView) view.findViewById(R.id.weather_conditions_sfv);
        weatherConditionsSfv.setSurveyFieldViewListener(new SurveyFieldView.SurveyFieldViewListener() {

            @Override
            public void onLeftButtonClick(SurveyFieldView view) {}

            @Override
            public void onRightButtonClick(SurveyFieldView view) {
                weatherConditionsSfv.setVisibility(View.INVISIBLE);
                weatherConditionsSfv.setText("");
                showWeather = false;
            }

            @Override
            public void onTextClick(SurveyFieldView view) {}
        }) ;

        unableToRetrieveWeatherLayout = view.findViewById(R.id.unable_to_retrieve_weather) ;
        View updateWeatherIv = view.findViewById(R.id.update_weather_iv);
        updateWeatherIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateWeather();
            }
        });

        // Only a new preamble fetches on open; an edited preamble shows its stored text without a
        // request.
        if(showWeather) {
            if (preamble == null) {
                updateWeather();
            } else {
                weatherConditionsSfv.setText(preamble.getWeatherCondition());
                weatherConditionsSfv.setVisibility(View.VISIBLE);
            }
        }

        preambleEt = (EditText) view.findViewById(R.id.preamble_et);

        if(preamble != null) {
            preambleEt.setText(preamble.getPreamble());
        }

        ImageView microphoneBtn = (ImageView) view.findViewById(R.id.microphone_btn);
        microphoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fragmentListener != null) {
                    fragmentListener.onPreambleMicrophoneClick();
                }
            }
        });

        ImageView doneBtn = (ImageView) view.findViewById(R.id.done_btn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(fragmentListener != null) {

                    // A Preamble is created only when none came in the arguments; otherwise the
                    // argument's object gets the new values.
                    if(preamble == null) {
                        preamble = new Preamble();
                    }

                   // Reads the field's text rather than weatherCondition, so an edited preamble
                   // keeps its stored weather text unless it was removed or fetched again.
                   if ( showWeather) {
                       preamble.setWeatherCondition(weatherConditionsSfv.getText());
                   } else {
                       preamble.setWeatherCondition("");
                   }

                    preamble.setPreamble(preambleEt.getText().toString());
                    fragmentListener.onPreambleDoneClick(preamble);
                }
            }
        });
    }

    /**
     * Loading state: only the spinner is visible while the location and weather are requested.
     */
    private void updateWeather() {
        spinnerLayout.setVisibility(View.VISIBLE);
        addWeatherConditionsLayout.setVisibility(View.INVISIBLE);
        unableToRetrieveWeatherLayout.setVisibility(View.INVISIBLE);
        weatherConditionsSfv.setVisibility(View.INVISIBLE);
        getWeather();
    }

    /**
     * Failure state: the spinner, add button and weather field are hidden and only the error
     * layout is shown.
     */
    private void showUnableToRetrieveWeatherLayout() {
        spinnerLayout.setVisibility(View.INVISIBLE);
        addWeatherConditionsLayout.setVisibility(View.INVISIBLE);
        unableToRetrieveWeatherLayout.setVisibility(View.VISIBLE);
        weatherConditionsSfv.setVisibility(View.INVISIBLE);
    }

    private void getLocation() {
        // A null location shows the failure state through runOnUiThread, and this is skipped when
        // the fragment has no activity; a location found is cached and used for the weather
        // request.
        new MyLocation().getLocation(getContext(), new MyLocation.LocationResult(){
            @Override
            public void gotLocation(Location location) {
                userLocation = location;
                if(userLocation != null) {
                    getWeatherInLocation();
                } else {
                    Activity activity = getActivity();
                    if(activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUnableToRetrieveWeatherLayout();
                            }
                        });
                    }
                }
            }
        });
    }

    private void getWeather() {
        if(userLocation == null) {
            getLocation();
        } else {
            getWeatherInLocation();
        }
    }

    private void getWeatherInLocation() {
        // On success, the response is turned back into indented JSON for the log only, so a JSON
        // error just skips that log line; on failure, the error message is logged and the failure
        // state is shown.
        Retrofit.getWeather(getContext(), userLocation, new Callback<WeatherResponse>() {
            @Override
            public void success(WeatherResponse weatherResponse, Response response) {

                Gson gson = new Gson();
                String stringGson = gson.toJson(weatherResponse);
                try {
                    JSONObject jsonObject = new JSONObject(stringGson);
                    Log.d("RetrofitTAG", "getWeather -> weatherResponse to json:" + jsonObject.toString(2));
                } catch (JSONException ignored) {}
                setWeather(weatherResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("RetrofitTAG", "error.getMessage -> " + error.getMessage());
                showUnableToRetrieveWeatherLayout();
            }
        });
    }

    /**
     * Formats the text as "<rounded Celsius>°C, <Title Case description>", for example a
     * temperature of 21.6 with "light rain" becomes "22°C, Light Rain". Html.fromHtml turns &deg;
     * into the degree sign. When the response has no weather entries, it only restores the add
     * button and hides the spinner.
     */
    public void setWeather(WeatherResponse weatherResponse) {

        if(weatherResponse != null && weatherResponse.getWeather() != null && weatherResponse.getWeather().size() > 0) {
            long roundedTemp = Math.round(weatherResponse.getMain().getTemp());
            String description = weatherResponse.getWeather().get(0).getDescription();
            String descriptionCapitalized = toTitleCase(description);
            weatherCondition = Html.fromHtml( roundedTemp + "&deg;C, " + descriptionCapitalized).toString();
            weatherConditionsSfv.setText(weatherCondition);
            weatherConditionsSfv.setVisibility(View.VISIBLE);
            showWeather = true;
        }

        // Runs whether or not the response had weather entries, so the spinner is always cleared
        // and the add button comes back.
        addWeatherConditionsLayout.setVisibility(View.VISIBLE);
        spinnerLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Uppercases the first character of each space-separated word and leaves the rest alone:
     * "light rain" becomes "Light Rain" and "heavy RAIN" becomes "Heavy RAIN". Words are joined by
     * single spaces with the trailing one trimmed, and null or empty input is returned unchanged.
     */
    public static String toTitleCase(String givenString) {
        if(!TextUtils.isEmpty(givenString)) {
            String[] arr = givenString.split(" ");
            StringBuilder sb = new StringBuilder();
            for (String anArr : arr) {
                sb.append(Character.toUpperCase(anArr.charAt(0)))
                        .append(anArr.substring(1)).append(" ");
            }
            givenString = sb.toString().trim();
        }
        return givenString;
    }

    /**
     * Always puts a space before the new text, so an empty editor plus "hello" becomes " hello".
     */
    public void addRecognizedText(String text) {
        String currentPreamble = preambleEt.getText().toString();
        preambleEt.setText(currentPreamble + " " + text);
    }

    @Override
    public void onResume() {
        // The host is notified before super.onResume runs.
        if(fragmentListener != null) {
            fragmentListener.onPreambleFragmentResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Bundle bundle = new Bundle();
        bundle.putBoolean(SHOW_WEATHER_STATE, this.showWeather);
        onSaveInstanceState(bundle);
    }

    /**
     * Implemented by the host activity: resume notice, microphone tap, and the finished Preamble.
     */
    public interface PreambleFragmentListener {
        void onPreambleFragmentResume();
        void onPreambleMicrophoneClick();
        void onPreambleDoneClick(Preamble preamble);
    }
}
