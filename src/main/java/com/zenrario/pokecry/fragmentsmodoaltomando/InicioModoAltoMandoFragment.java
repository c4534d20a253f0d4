/*
 * Runs the entry screen of the ranked mode. It plays looping background music, starts the billing
 * checkout and loads the in-app purchase inventory. Its start button goes straight to the
 * countdown screen when the "altomando" preferences already hold an email; otherwise it opens an
 * account picker. onActivityResult takes the picked email and looks it up on the remote accounts
 * API, asking for a unique name and inserting a new account when none exists. Every successful
 * path stores email and name in those preferences and replaces the container with
 * CuentaAtrasAMFragment. onAttach must run before onCreate, because it builds the checkout that
 * onCreate starts.
 */
package com.zenrario.pokecry.fragmentsmodoaltomando;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.google.gson.JsonObject;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.zenrario.pokecry.App;
import com.zenrario.pokecry.ModoAltoMandoActivity;
import com.zenrario.pokecry.R;
import com.zenrario.pokecry.classes.AccountBD;
import com.zenrario.pokecry.interfaces.API;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.UiCheckout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class InicioModoAltoMandoFragment extends Fragment {

    public static final String[] VALUES = {"shit"};

    Button btnInicio;
    private UiCheckout mCheckout;
    ImageView img;

    @Nullable
    private Purchase mPurchase;
    /**
     * Filled by InventoryCallback from the "ranked_mode" in-app product once the inventory loads
     * asynchronously; false until then.
     */
    boolean isPurchased;

    /**
     * Name typed in the sign-up dialog, kept in a field because the nested network callbacks and
     * PurchaseListener read it after the click handler has returned.
     */
    String name;
    String selectedAccount;

    TextView errorUser;
    EditText dialogName;

    /**
     * Email of the account chosen in the picker, used as the gmail_id key in every query and
     * insert; held in a field so the asynchronous callbacks can read it later.
     */
    String correoSelected;

    ArrayList<String> cuentas = new ArrayList<>();

    //SharedPreferences
    SharedPreferences sharedPreferences;

    //Editor
    SharedPreferences.Editor edit;

    /**
     * Background track: created and started in onCreate, paused and restarted in onPause and
     * onResume, and released in onDestroy, after which it must not be touched.
     */
    MediaPlayer mpSong;

    //Dialog
    AlertDialog alert;

    //API
    Retrofit retrofit;
    API service;

    /**
     * Success dialog shown by PurchaseListener; kept in a field so its own listeners can hide it.
     */
    SweetAlertDialog swal;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base URL comes from the "pokecry.api" system property, falling back to the built-in
        // default; the Gson converter turns the JsonObject arguments and the AccountBD responses
        // to and from JSON.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("pokecry.api", "https://api.mlab.com/api/1/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(API.class);


        // The raw track is looked up by name at runtime through getIdentifier rather than through
        // a generated R constant.
        mpSong = MediaPlayer.create(getActivity(),
                getResources().getIdentifier("altomando", "raw", getActivity().getPackageName()));

        mpSong.setVolume(0.5f, 0.5f);
        mpSong.setLooping(true);
        mpSong.start();

        // mCheckout already exists here, because the framework calls onAttach, which builds it,
        // before onCreate.
        mCheckout.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inicio_modo_alto_mando, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity is used to reach the App instance that owns the shared Billing object.
        final App app = App.get((Activity) context);
        final Billing billing = app.getBilling();
        // The checkout is bound to this fragment through the intent starter, so purchase-flow
        // results come back to this fragment's onActivityResult, which forwards them to mCheckout.
        mCheckout = Checkout.forUi(new ModoAltoMandoActivity.MyIntentStarter(this), this, billing);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 200);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The checkout sees the result first so it can handle its own request codes; the switch
        // below handles only picker codes 1 and 2.
        mCheckout.onActivityResult(requestCode, resultCode, data);
        sharedPreferences = getActivity().getSharedPreferences("altomando", Context.MODE_PRIVATE);
        // This single editor is shared by all the asynchronous callbacks below, which each write
        // email and name through it and apply.
        edit = sharedPreferences.edit();
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // KEY_ACCOUNT_NAME carries the chosen account's email, which becomes the
                    // gmail_id lookup key.
                    correoSelected = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    JsonObject correofit = new JsonObject();
                    correofit.addProperty("gmail_id", correoSelected);
                    // Queries the "accounts" collection with {"gmail_id": email}; the response is
                    // a list that is empty when this email has never registered.
                    Call<List<AccountBD>> getAccountAndName = service.getAccount("pokecry", "accounts", correofit);
                    getAccountAndName.enqueue(new Callback<List<AccountBD>>() {
                        @Override
                        public void onResponse(Call<List<AccountBD>> call, Response<List<AccountBD>> response) {
                            // The callback may arrive after the fragment is detached, when
                            // getActivity() would be null, so the UI work only runs while
                            // isAdded() is true.
                            if (response.isSuccessful() && isAdded()) {
                                // A match means a returning player: the first result's name is
                                // stored and the player goes on to the countdown without a name
                                // prompt.
                                if (response.body().size() > 0) {
                                    edit.putString("email", correoSelected);
                                    edit.putString("name", response.body().get(0).getName());
                                    edit.apply();
                                    getActivity().getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.containerModoAltoMando, new CuentaAtrasAMFragment())
                                            .commit();

                                } else {
                                    // No account for this email, so a dialog asks the player to
                                    // pick a name before one is created.
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    LayoutInflater inflater = getActivity().getLayoutInflater();
                                    View dialogLayout = inflater.inflate(R.layout.alert_select_name, null);
                                    dialogName = dialogLayout.findViewById(R.id.input_newname);
                                    builder.setView(dialogLayout)
                                            .setPositiveButton(R.string.save, null);
                                    alert = builder.create();
                                    alert.show();
                                    Button saveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                                    errorUser = dialogLayout.findViewById(R.id.error_new_user);
                                    saveButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The input stays disabled while a lookup is in flight
                                            // and is enabled again on every error path, so each
                                            // attempt is answered before another is typed.
                                            dialogName.setEnabled(false);
                                            name = dialogName.getText().toString();
                                            // An empty name is rejected locally, without a network
                                            // call.
                                            if (name.equals("")) {
                                                errorUser.setVisibility(View.VISIBLE);
                                                errorUser.setText(R.string.errornoname);
                                                dialogName.setEnabled(true);
                                            } else {
                                                JsonObject nameQuery = new JsonObject();
                                                // Uniqueness is checked on the lowercased name, so
                                                // "Red" and "red" count as the same name.
                                                nameQuery.addProperty("name_low", name.toLowerCase());
                                                Call<List<AccountBD>> getAccountByName = service.getAccount("pokecry", "accounts", nameQuery);
                                                getAccountByName.enqueue(new Callback<List<AccountBD>>() {
                                                    @Override
                                                    public void onResponse(Call<List<AccountBD>> call, Response<List<AccountBD>> response) {
                                                        if (response.isSuccessful()) {
                                                            if (response.body() != null) {
                                                                // Any result means another account already uses this
                                                                // name, so the player must choose again.
                                                                if (response.body().size() > 0) {
                                                                    errorUser.setVisibility(View.VISIBLE);
                                                                    errorUser.setText(R.string.errorName);
                                                                    dialogName.setEnabled(true);
                                                                } else {
                                                                    // The name is free: the dialog closes, and
                                                                    // insertAccount receives a query object matching
                                                                    // this email plus the full document, which includes
                                                                    // name_low so later uniqueness checks find it.
                                                                    alert.dismiss();
                                                                    JsonObject emailjs = new JsonObject();
                                                                    emailjs.addProperty("gmail_id", correoSelected);
                                                                    JsonObject account = new JsonObject();
                                                                    account.addProperty("gmail_id", correoSelected);
                                                                    account.addProperty("name", name);
                                                                    account.addProperty("name_low", name.toLowerCase());
                                                                    Call<AccountBD> signup = service.insertAccount("pokecry", "accounts", emailjs, account);

                                                                    signup.enqueue(new Callback<AccountBD>() {
                                                                        @Override
                                                                        public void onResponse(Call<AccountBD> call, Response<AccountBD> response) {
                                                                            // If the fragment is already detached, the result is
                                                                            // dropped.
                                                                            if (!isAdded()) {
                                                                                return;
                                                                            }
                                                                            if (response.isSuccessful() && response.body() != null) {
                                                                                edit.putString("email", correoSelected);
                                                                                edit.putString("name", name);
                                                                                edit.apply();
                                                                                getActivity().getSupportFragmentManager().beginTransaction()
                                                                                        .replace(R.id.containerModoAltoMando, new CuentaAtrasAMFragment())
                                                                                        .commit();
                                                                            } else {
                                                                                Toast.makeText(getActivity(), R.string.errorBasic, Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onFailure(Call<AccountBD> call, Throwable t) {
                                                                            if (isAdded()) {
                                                                                Toast.makeText(getActivity(), R.string.errorBasic, Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        }
                                                                    });

                                                                }
                                                            }
                                                        } else {
                                                            // A non-successful HTTP status keeps the dialog open
                                                            // with a generic error so the player can retry.
                                                            Log.d("info", "error1");
                                                            errorUser.setVisibility(View.VISIBLE);
                                                            errorUser.setText(R.string.errorBasic);
                                                            dialogName.setEnabled(true);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Call<List<AccountBD>> call, Throwable t) {
                                                        // A transport failure is treated like an HTTP error:
                                                        // the message is shown in the dialog and the input
                                                        // is enabled again.
                                                        Log.d("info", String.valueOf(t.getLocalizedMessage()));
                                                        errorUser.setVisibility(View.VISIBLE);
                                                        errorUser.setText(R.string.errorBasic);
                                                        dialogName.setEnabled(true);
                                                    }
                                                });


                                            }
                                        }
                                    });

                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<List<AccountBD>> call, Throwable t) {
                            if (isAdded()) {
                                Toast.makeText(getActivity(), R.string.errorBasic, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(getActivity(), R.string.errorChooseAccount, Toast.LENGTH_LONG).show();
                }
                break;
            // Request 2 uses the same lookup as request 1 but never creates an account; an unknown
            // email shows errorNoCuenta instead of the name dialog.
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    correoSelected = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    JsonObject correofit = new JsonObject();
                    correofit.addProperty("gmail_id", correoSelected);
                    Call<List<AccountBD>> recuperarCuenta = service.getAccount("pokecry", "accounts", correofit);
                    recuperarCuenta.enqueue(new Callback<List<AccountBD>>() {
                        @Override
                        public void onResponse(Call<List<AccountBD>> call, Response<List<AccountBD>> response) {
                            if (response.isSuccessful() && isAdded()) {
                                if (response.body().size() > 0) {
                                    edit.putString("email", correoSelected);
                                    edit.putString("name", response.body().get(0).getName());
                                    edit.apply();
                                    getActivity().getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.containerModoAltoMando, new CuentaAtrasAMFragment())
                                            .commit();
                                } else {
                                    Toast.makeText(getActivity(), R.string.errorNoCuenta, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<List<AccountBD>> call, Throwable t) {
                            if (isAdded()) {
                                Toast.makeText(getActivity(), R.string.errorBasic, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The checkout is stopped, then the player is stopped, reset and released to free its
        // native resources.
        mCheckout.stop();
        mpSong.stop();
        mpSong.reset();
        mpSong.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here and starting again in onResume keeps the looping music in step with the
        // screen's visibility.
        mpSong.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mpSong.start();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnInicio = getView().findViewById(R.id.buttonStartAM);
        img = getView().findViewById(R.id.textViewTitleAltoMando);
        // Any locale other than Spanish gets the English title image in place of the layout's
        // default.
        if (!Locale.getDefault().getLanguage().equals("es")) {
            img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.altomando_eng));
        }
        sharedPreferences = getActivity().getSharedPreferences("altomando", Context.MODE_PRIVATE);
        edit = sharedPreferences.edit();

        // Loads all purchases asynchronously; InventoryCallback later fills isPurchased and
        // mPurchase.
        mCheckout.loadInventory(Inventory.Request.create().loadAllPurchases(), new InventoryCallback());
        btnInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Purchase purchase = mPurchase;
                // An empty default means no account has been stored on this device yet.
                if (sharedPreferences.getString("email", "").equals("")) {
                    // The picker is limited to the listed account types and always prompts, even
                    // when only one account exists.
                    Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                            new String[]{"com.google", "com.google.android.legacyimap"},
                            true, null, null, null, null);
                    // Request code 1 sends the result to the sign-up branch of onActivityResult.
                    startActivityForResult(intent, 1);
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerModoAltoMando, new CuentaAtrasAMFragment()).commit();
                }
            }

        });
    }

    /**
     * Reads the "ranked_mode" state from the loaded in-app products.
     */
    private class InventoryCallback implements Inventory.Callback {
        @Override
        public void onLoaded(@Nonnull Inventory.Products products) {
            final Inventory.Product product = products.get(ProductTypes.IN_APP);
            // isPurchased is read before the supported check, so it is set even when in-app
            // billing is reported as unsupported.
            isPurchased = products.get(ProductTypes.IN_APP).isPurchased("ranked_mode");
            // With billing unsupported, mPurchase keeps its previous value.
            if (!product.supported) {
                return;
            }
            mPurchase = product.getPurchaseInState("ranked_mode", Purchase.State.PURCHASED);
        }
    }

    /**
     * On a completed purchase, registers correoSelected with the current name, stores both in
     * preferences and shows a success dialog whose confirm and cancel actions both lead to the
     * countdown screen.
     */
    private class PurchaseListener extends EmptyRequestListener<Purchase> {
        @Override
        public void onSuccess(@Nonnull Purchase purchase) {
            mPurchase = purchase;
            JsonObject emailjs = new JsonObject();
            emailjs.addProperty("gmail_id", correoSelected);
            JsonObject account = new JsonObject();
            account.addProperty("gmail_id", correoSelected);
            account.addProperty("name", name);
            Call<AccountBD> signup = service.insertAccount("pokecry", "accounts", emailjs, account);
            signup.enqueue(new Callback<AccountBD>() {
                @Override
                public void onResponse(Call<AccountBD> call, Response<AccountBD> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            edit.putString("email", correoSelected);
                            edit.putString("name", name);
                            edit.apply();
                            // The dialog is built only when the insert returned a body; other
                            // responses show nothing.
                            swal = new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE).setTitleText(getResources().getString(R.string.compradone));
                            swal.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    swal.hide();
                                    getActivity().getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.containerModoAltoMando, new CuentaAtrasAMFragment())
                                            .commit();
                                }
                            });
                            swal.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    swal.hide();
                                    getActivity().getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.containerModoAltoMando, new CuentaAtrasAMFragment())
                                            .commit();
                                }
                            });
                            swal.show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<AccountBD> call, Throwable t) {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), R.string.errorBasic, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public void onError(int response, @Nonnull Exception e) {
        }
    }

    /**
     * Clears mPurchase once a consume request succeeds, so the product no longer counts as owned
     * here.
     */
    private class ConsumeListener extends EmptyRequestListener<Object> {
        @Override
        public void onSuccess(@Nonnull Object result) {
            mPurchase = null;
        }
    }
}
