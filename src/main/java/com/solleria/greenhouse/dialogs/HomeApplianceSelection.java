/*
 * Runs a dialog where the user picks a home appliance through cascading type, brand and model
 * spinners, or types a custom brand and model instead. Choosing a type fills the brand spinner,
 * and choosing a brand fills the model spinner; the "not listed" text views clear those spinners
 * and show edit fields. showHomeApplianceSelectionAlertDialog builds the dialog once and returns
 * its OK button, and setActionOnClick acts on the selection, saving new brand and model records
 * when text was typed. Known appliances are reported to the HomeApplianceDownloader at once;
 * otherwise a request goes out through Test and its response is parsed on a background task before
 * reporting.
 */
package com.solleria.greenhouse.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.adapters.CustomSpinnerAdapter;
import com.solleria.greenhouse.adapters.adapterHelpers.CustomSpinnerHelper;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CustomSpinnerObject;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceBrand;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceInfo;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceType;
import com.solleria.greenhouse.entities.HomeAppliance.Test;
import com.solleria.greenhouse.entities.abstractFactoryImplementation.GetNewObject;
import com.solleria.greenhouse.enums.CreationType;
import com.solleria.greenhouse.interfaces.HomeApplianceDownloader;
import com.solleria.greenhouse.interfaces.ProgressDialogManager;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.repositories.HomeApplianceRepository;
import com.solleria.greenhouse.utils.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeApplianceSelection {
  /**
   * Built lazily on the first show; every view field below is looked up from it only then, so they
   * stay null until the dialog has been shown once.
   */
  private Dialog alertDialog;
  private HomeApplianceRepository homeApplianceRepository = new HomeApplianceRepository();
  Context context;
  Spinner typeSpinner;
  Spinner brandSpinner;
  Spinner modelSpinner;

  TextView brandNotListedTextView;
  TextView modelNotListedTextView;

  EditText customBrandEditText;
  EditText customModelEditText;
  InputMethodManager imm;
  HomeApplianceDownloader homeApplianceDownloader;
  /**
   * Replaced on every show call with an instance built from the latest context, even when the
   * dialog itself is reused.
   */
  Test test;
  Button okButton;

  public Button showHomeApplianceSelectionAlertDialog(Context context) {
    this.context = context;
    test = new Test(context);
    // Only the first call inflates the layout and wires listeners; later calls reuse the same
    // dialog, views and adapters created with the first context.
    if (alertDialog == null) {
      alertDialog = new Dialog(context);
      alertDialog.setContentView(R.layout.add_home_appliance_layout);
      alertDialog.setTitle("Add a home appliance");

      typeSpinner = alertDialog.findViewById(R.id.home_appliance_type);
      brandSpinner = alertDialog.findViewById(R.id.home_appliance_brand);
      modelSpinner = alertDialog.findViewById(R.id.home_appliance_model);

      brandNotListedTextView = alertDialog.findViewById(R.id.brand_not_list);
      modelNotListedTextView = alertDialog.findViewById(R.id.model_not_list);

      customBrandEditText = alertDialog.findViewById(R.id.custom_brand_edit_text);
      customModelEditText = alertDialog.findViewById(R.id.custom_model_edit_text);

      imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

      typeSpinner.setAdapter(getHomeApplianceTypeSpinnerAdapter(context));
      setHomeApplianceTypeSelectListener(context);
      initTextViewClickListener();

      okButton = (Button) alertDialog.findViewById(R.id.bt_DeviceOk);
    }
    alertDialog.show();
    // The same button is returned on every call; clicks on it are not handled here, so the caller
    // attaches its own listener.
    return okButton;
  }

  private void initTextViewClickListener() {
    brandNotListedTextView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        customBrandEditText.setVisibility(View.VISIBLE);
        // With no adapter, getSelectedItemId no longer returns a positive id, so
        // getHomeApplianceInfo skips the spinners and builds the appliance from the typed text.
        brandSpinner.setAdapter(null);
        modelSpinner.setAdapter(null);
        customModelEditText.setVisibility(View.VISIBLE);
        // Puts the cursor at the start of the field before focusing it and raising the keyboard.
        customBrandEditText.setSelection(0);
        customBrandEditText.requestFocus();
        imm.showSoftInput(customBrandEditText, 0);
      }
    });

    modelNotListedTextView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        customModelEditText.setVisibility(View.VISIBLE);
        modelSpinner.setAdapter(null);
        customModelEditText.setSelection(0);
        customModelEditText.requestFocus();
        imm.showSoftInput(customModelEditText, 0);
      }
    });

    customBrandEditText
        .setOnEditorActionListener(new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Next action moves focus to the model field; returning false still lets the
            // default editor action run.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
              customModelEditText.setSelection(0);
              customModelEditText.requestFocus();
              imm.showSoftInput(customModelEditText, 0);
            }
            return false;
          }
        });

    customModelEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done just hides the keyboard; the selection is not submitted from here.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          imm.hideSoftInputFromWindow(customModelEditText.getWindowToken(), 0);
        }
        return false;
      }
    });
  }

  public void setActionOnClick() {
    // Hides the keyboard before acting, whether or not a valid selection exists; when none is
    // found the dialog stays open and only a toast is shown.
    imm.hideSoftInputFromWindow(customModelEditText.getWindowToken(), 0);
    HomeApplianceInfo homeApplianceInfo = getHomeApplianceInfo();
    if (homeApplianceInfo != null) {
      sendHomeApplianceCommandRequestAndDismissDialog(homeApplianceInfo);
    } else {
      new CustomToast(context).showToast("Slow down", "Select a model", Toast.LENGTH_SHORT);
    }
  }

  /**
   * A model picked from the spinner wins; otherwise a typed model name is needed together with
   * either a typed brand or a brand picked in the spinner. For example, with the model spinner
   * cleared, model text "X1", empty brand text and a brand picked, a new model is created under
   * that brand.
   */
  private HomeApplianceInfo getHomeApplianceInfo() {
    String customBrandName = customBrandEditText.getText().toString();
    String customModelName = customModelEditText.getText().toString();
    HomeApplianceInfo homeApplianceInfo = null;

    // An id above zero counts as a real entry, so a placeholder row or a cleared adapter falls
    // through to the typed values.
    if (modelSpinner.getSelectedItemId() > 0) {
      homeApplianceInfo = (HomeApplianceInfo) ((CustomSpinnerObject) modelSpinner.getSelectedItem()).getObject();
    } else if (!customModelName.equals("") && (!customBrandName.equals("") || brandSpinner.getSelectedItemId() > 0)) {
      homeApplianceInfo = getNewHomeApplianceInfo(customBrandName, customModelName);
    }
    return homeApplianceInfo;
  }

  private HomeApplianceInfo getNewHomeApplianceInfo(String customBrandName,
                                                    String customModelName) {
    // The type spinner must hold a real type here; its object is cast without a check.
    HomeApplianceType homeApplianceType = (HomeApplianceType) ((CustomSpinnerObject) typeSpinner.getSelectedItem()).getObject();
    HomeApplianceBrand homeApplianceBrand;
    // The caller already ensured the model text is non-empty, so the typed brand text alone
    // decides between creating a new brand and using the selected one.
    if (!customModelName.equals("") && !customBrandName.equals("")) {
      homeApplianceBrand = createNewBrand(homeApplianceType, customBrandName);
    } else {
      homeApplianceBrand = (HomeApplianceBrand) ((CustomSpinnerObject) brandSpinner.getSelectedItem()).getObject();
    }
    return createNewModel(homeApplianceType, homeApplianceBrand, customModelName);
  }

  private void sendHomeApplianceCommandRequestAndDismissDialog(HomeApplianceInfo homeApplianceInfo) {
    // An appliance that already has power data in the repository is reported straight away without
    // any network call.
    if(homeApplianceRepository.getHomeAppliancePowerByHomeApplianceInfo(homeApplianceInfo) != null) {
      homeApplianceInfoAdded(homeApplianceInfo);
      new CustomToast(context).showToast("Success", "HomeAppliance added Successfully", Toast.LENGTH_SHORT);
    } else {
      // When offline no request is sent and nothing is reported, but the dialog is still dismissed
      // below.
      if (CommonTask.isConnectedToInternet(context)) {
        try {
          test.sendGetHomeApplianceCommandRequest(context, homeApplianceInfo, getVolleyResponseActions(homeApplianceInfo));
        } catch (JSONException e) {
          // do nothing in this exception
        }
      }
    }
    // Dismissal happens in every branch, before any network response arrives; the result is
    // reported later by the callbacks.
    dismissDialog();
  }

  /**
   * Saves the record twice: the first save gives it an id, which is then copied into both the
   * appliance id and the model id and saved again. If the first save yields id 42, both fields
   * become 42.
   */
  private HomeApplianceInfo createNewModel(HomeApplianceType homeApplianceType, HomeApplianceBrand homeApplianceBrand, String customModelName) {
    HomeApplianceInfo homeApplianceInfo = new HomeApplianceInfo();
    homeApplianceInfo.setCreationType(CreationType.DEFAULT.getCreationType());
    homeApplianceInfo.setHomeApplianceType(homeApplianceType);
    homeApplianceInfo.setHomeApplianceBrand(homeApplianceBrand);
    homeApplianceInfo.setHomeApplianceModelName(customModelName);

    homeApplianceRepository.updateHomeApplianceInfo(homeApplianceInfo);
    // getId is a wrapper narrowed to int, so it must be non-null after the first save.
    homeApplianceInfo.setHomeApplianceId(homeApplianceInfo.getId().intValue());
    homeApplianceInfo.setHomeApplianceModelId(homeApplianceInfo.getId().intValue());
    homeApplianceRepository.updateHomeApplianceInfo(homeApplianceInfo);
    return homeApplianceInfo;
  }

  /**
   * Same two-step save as createNewModel: the first save assigns the id, which is copied into the
   * brand id and stored again.
   */
  private HomeApplianceBrand createNewBrand(HomeApplianceType homeApplianceType,
                                            String customBrandName) {
    HomeApplianceBrand homeApplianceBrand = new HomeApplianceBrand();
    // Typed brands are marked CUSTOM, while createNewModel marks new models DEFAULT.
    homeApplianceBrand.setCreationType(CreationType.CUSTOM.getCreationType());
    homeApplianceBrand.setBrandName(customBrandName);
    homeApplianceBrand.setHomeApplianceType(homeApplianceType);
    homeApplianceRepository.updateHomeApplianceBrand(homeApplianceBrand);
    homeApplianceBrand.setBrandId(homeApplianceBrand.getId().intValue());
    homeApplianceRepository.updateHomeApplianceBrand(homeApplianceBrand);
    return homeApplianceBrand;
  }

  private void homeApplianceInfoAdded(HomeApplianceInfo homeApplianceInfo) {
    // setHomeApplianceDownloader must have been called before any success path reaches this call.
    homeApplianceDownloader.homeApplianceDownloaded(homeApplianceInfo);
  }

  public CustomSpinnerAdapter getHomeApplianceTypeSpinnerAdapter(Context context) {
    // The helper puts a placeholder entry with this label ahead of the types.
    List<CustomSpinnerObject> allSpinnerObjects = new CustomSpinnerHelper(true, "Select HomeAppliance Type").getAllHomeApplianceTypes();
    CustomSpinnerAdapter typeAdapter =
        new CustomSpinnerAdapter(context, R.id.home_appliance_type, R.id.spinner_text, allSpinnerObjects);
    return typeAdapter;
  }

  public void setHomeApplianceTypeSelectListener(final Context context) {
    typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        CustomSpinnerObject selectedSpinnerItem = (CustomSpinnerObject) parent.getSelectedItem();
        List<CustomSpinnerObject> selectedBrands = new ArrayList<>();
        // An id of -1 marks the placeholder row; a real type loads its brands and offers the
        // "brand not listed" option.
        if (selectedSpinnerItem.getId() != -1) {
          HomeApplianceType selectedHomeApplianceType = (HomeApplianceType) selectedSpinnerItem.getObject();
          selectedBrands = new CustomSpinnerHelper(true, "Select Brand").getBrandsOfHomeApplianceTypeSpinnerObject(selectedHomeApplianceType);
          brandNotListedTextView.setVisibility(View.VISIBLE);
        } else {
          // Going back to the placeholder type clears the model spinner and hides all custom entry
          // controls, and the brand spinner below receives an empty list.
          modelSpinner.setAdapter(null);
          brandNotListedTextView.setVisibility(View.GONE);
          modelNotListedTextView.setVisibility(View.GONE);
          customBrandEditText.setVisibility(View.GONE);
          customModelEditText.setVisibility(View.GONE);
        }
        CustomSpinnerAdapter brandAdapter =
            new CustomSpinnerAdapter(context, R.id.home_appliance_brand, R.id.spinner_text, selectedBrands);
        // A fresh adapter is installed on each type change, so an earlier brand choice is
        // discarded.
        brandSpinner.setAdapter(brandAdapter);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

    brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        CustomSpinnerObject selectedSpinnerItem = (CustomSpinnerObject) parent.getSelectedItem();
        List<CustomSpinnerObject> selectedModels = new ArrayList<>();
        if (selectedSpinnerItem.getId() != -1) {
          HomeApplianceBrand selectedHomeApplianceBrand = (HomeApplianceBrand) selectedSpinnerItem.getObject();
          selectedModels = new CustomSpinnerHelper(true, "Select Model").getModelsOfBrandOfHomeApplianceTypeSpinnerObject(selectedHomeApplianceBrand);
          // Picking a real brand clears and hides the typed brand, so getNewHomeApplianceInfo
          // takes the brand from the spinner instead.
          customBrandEditText.setText(null);
          customBrandEditText.setVisibility(View.GONE);
          modelNotListedTextView.setVisibility(View.VISIBLE);
        }
        // The placeholder brand leaves the list empty, so the model spinner is cleared.
        CustomSpinnerAdapter modelAdapter =
            new CustomSpinnerAdapter(context, R.id.home_appliance_model, R.id.spinner_text, selectedModels);
        modelSpinner.setAdapter(modelAdapter);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });


    modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        CustomSpinnerObject selectedSpinnerItem = (CustomSpinnerObject) parent.getSelectedItem();
        // Picking a real model clears and hides the typed model; the placeholder leaves any typed
        // text in place.
        if (selectedSpinnerItem.getId() != -1) {
          customModelEditText.setText(null);
          customModelEditText.setVisibility(View.GONE);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
  }

  public void dismissDialog() {
    // Only hides the dialog; the instance is kept and shown again by the next show call.
    alertDialog.dismiss();
  }

  /**
   * Builds callbacks bound to this appliance; the success path is the only one that reports it to
   * the downloader.
   */
  @NonNull private VolleyResponseActions getVolleyResponseActions(final HomeApplianceInfo homeApplianceInfo) {
    return new VolleyResponseActions() {
      @Override public void onApiCallSuccess(int reqId, final JSONObject responseJson)
          throws JSONException {
        // Only request id 2 is handled; a success with any other id does nothing.
        if(reqId == 2) {
          AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            // Each task gets its own progress manager, shown before the work and hidden after it.
            private ProgressDialogManager mProgressManager = GetNewObject.getNewProgressDialogManager();

            @Override
            protected void onPreExecute() {
              ProgressDialog mProgress = CommonDialogs.getAssociationProgress("Adding Home Appliance",
                      "Please wait", context);
              mProgressManager.setProgressDialog(mProgress);
              mProgressManager.showProgress();
            }

            @Override
            protected Boolean doInBackground(Void... arg0) {
              boolean b = false;
              try {
                // Parsing the "data" object runs off the UI thread; a JSON error leaves the result
                // false, which leads to the error toast.
                b = test.extractHomeApplianceCommandJson(responseJson.getJSONObject("data"),
                        homeApplianceInfo);
              } catch (JSONException e) {
                e.printStackTrace();
              }
              return b;
            }

            @Override
            protected void onPostExecute(Boolean result) {
              // Runs on the UI thread, so the progress is hidden before the outcome is reported or
              // an error toast is shown.
              mProgressManager.hideProgress();
              if (result) {
                homeApplianceInfoAdded(homeApplianceInfo);
                new CustomToast(context).showToast(
                        "Success", "HomeAppliance added Successfully", Toast.LENGTH_SHORT);
              } else {
                new CustomToast(context).showToast(
                        "Sorry", "Error Occurred. Please try again", Toast.LENGTH_SHORT);
              }
            }
          };
          task.execute();
        }
      }

      @Override public void onApiCallFailure(int reqId, final JSONObject responseJson)
          throws JSONException {
        // A failure response only shows a toast; the appliance is not reported and the dialog is
        // already closed.
        new CustomToast(context).showToast(
                "Error Occurred", "Something wrong happened", Toast.LENGTH_SHORT);
      }

      @Override public void onApiCallError(int reqId, VolleyError error) {
        // Network or server errors from Volley are handled like a failure response: a toast and no
        // report.
        new CustomToast(context).showToast(
                "Error Occurred", "Something wrong happened", Toast.LENGTH_SHORT);
      }
    };
  }

  public void setHomeApplianceDownloader(HomeApplianceDownloader homeApplianceDownloader) {
    // Sets the listener that receives each appliance added successfully through this dialog.
    this.homeApplianceDownloader = homeApplianceDownloader;
  }
}
