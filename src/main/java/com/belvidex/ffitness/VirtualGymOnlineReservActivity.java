/*
 * A fragment screen that fetches the current gym's reservation types from the server, shows them
 * as a horizontal row of selectable chips and swaps a child fragment into the content area for
 * whichever chip is active. onCreateView binds views and starts getBlocksReservationTypes; a
 * successful answer fills dinamicFilterItems, and configTabLayout builds a new adapter from it and
 * shows the active fragment through changeFragment. A status outside 200–299 instead starts an
 * access-token refresh, and onTokenChange either repeats the request or logs out. The
 * "com.virtualgym" preferences supply the gym id, member number, access token and a one-time
 * preselected reservation type.
 */
package com.belvidex.ffitness;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.ffitness.library.ConstantsNew;
import com.belvidex.ffitness.library.RestClient;
import com.belvidex.ffitness.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.ffitness.library.tokenObserver.Subject;
import com.belvidex.ffitness.library.tokenObserver.TokenObserver;
import com.belvidex.ffitness.navigationdrawer.MainActivity;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a TokenObserver so that, after a token refresh it started, it can repeat the request
 * that failed.
 */
public class VirtualGymOnlineReservActivity extends Fragment implements TokenObserver{

    /**
     * Assigned in importAssets, so importAssets must run before any request or adapter is created.
     */
    SharedPreferences prefs;

    ImageView imageViewIcon;
    TextView textViewDescricao;
    ProgressDialog progressDialog;
    RecyclerView listViewFilterCategories;
    CustomHorizontalFilterAdapter customAdapterFilter;
    /**
     * Replaced with an empty list at the start of each request and filled only on a successful
     * answer; the adapter copies it when it is constructed.
     */
    ArrayList<Filter> dinamicFilterItems;
    LinearLayout linearLayoutEmpty;
    /**
     * Label and switch for the extra group-classes chip (id 0); the server may override both, and
     * a value of 1 for showClassesMobileLabel puts that chip first.
     */
    String groupClassesMobileLabel = "Aulas de Grupo";
    int showClassesMobileLabel = 1;

    private Subject mAccessTokenUtilities;
    /**
     * Null when no retry is pending; 1 means getBlocksReservationTypes must run again once a new
     * token arrives.
     */
    private Integer requestToReload = null;

    public void importAssets(View v) {

        // Also creates the progress dialog that every request shows and dismisses.
        prefs = getActivity().getSharedPreferences("com.virtualgym", getActivity().MODE_PRIVATE);
        linearLayoutEmpty = v.findViewById(R.id.linearLayoutEmpty);
        imageViewIcon = v.findViewById(R.id.imageViewIcon);
        textViewDescricao = v.findViewById(R.id.textViewDescricao);
        listViewFilterCategories = v.findViewById(R.id.listViewFilterCategories);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.reservation_fragment_1));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Phones are locked to portrait; tablets keep their free rotation.
        if(!ConstantsNew.tablet)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.online_reservs_layout, container, false);

        setHasOptionsMenu(true);

        importAssets(rootView);
        // Runs after importAssets because the request needs prefs and progressDialog.
        getBlocksReservationTypes();
        return rootView;
    }


    private void getBlocksReservationTypes(){

        progressDialog.show();
        dinamicFilterItems = new ArrayList<Filter>();

        RequestParams params = new RequestParams();
        // Falls back to gym id 2 and an empty member number when nothing is stored.
        params.put("fk_idGinasio",prefs.getInt("lastOpenReservesGym", 2));
        params.put("numSocio",prefs.getString("numSocio", ""));

        // The static token in RestClient is refreshed from preferences before each request.
        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

        RestClient.get("apiCalendarAndSchedule.php?method=getBlocksReservationTypes", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The screen was left before the answer came: only its progress dialog is closed.
                if (!isAdded()) {
                    progressDialog.dismiss();
                    return;
                }
                // If decoding fails the string stays empty, both JSON parses below throw, and the
                // user ends up with the communication-error dialog.
                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    // Only answers that carry "status" are checked here; for example status 401
                    // starts a token refresh, and the progress dialog is handed over to that
                    // refresh rather than being dismissed.
                    if(jsonResponse.has("status"))
                        if(jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299){
                            //Espera pela resposta
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            // onTokenChange below is where the outcome of the refresh is handled.
                            mAccessTokenUtilities.registerObserver(VirtualGymOnlineReservActivity.this);
                            // Set before the refresh starts so that onTokenChange knows which
                            // request to repeat.
                            requestToReload = 1;
                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(),getContext(), progressDialog);
                            return;
                        }
                }catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Parsed again because the first parse served only the status check; a missing
                    // "successGetBlocksReservationTypes" key throws and shows the communication
                    // error.
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    Integer res = jsonResponse.getInt("successGetBlocksReservationTypes");
                    if(res == 1){
                        // If the array is absent it stays empty, so the only chip left is the
                        // group-classes one, if that is enabled.
                        JSONArray getBlocksReservationTypes = new JSONArray();

                        if(jsonResponse.has("getBlocksReservationTypes")){
                            getBlocksReservationTypes = jsonResponse.getJSONArray("getBlocksReservationTypes");
                        }

                        for(int i = 0; i < getBlocksReservationTypes.length(); i++){
                            JSONObject row = getBlocksReservationTypes.getJSONObject(i);
                            // Every row needs all four keys; one missing key aborts the whole
                            // list, skips configTabLayout and shows the communication error.
                            Filter f = new Filter(row.getInt("idTiposReserva"), row.getString("descricao"));
                            f.percentagem = row.getInt("percentagem");
                            f.esconderLotacaoCinza = row.getInt("esconderLotacaoCinza");
                            dinamicFilterItems.add(f);
                        }

                        if(jsonResponse.has("groupClassesMobileLabel")){
                            groupClassesMobileLabel = jsonResponse.getString("groupClassesMobileLabel");
                        }

                        if(jsonResponse.has("showClassesMobileLabel")){
                            showClassesMobileLabel = jsonResponse.getInt("showClassesMobileLabel");
                        }

                        // Must come after the list and both label values are set, since the
                        // adapter constructor reads all of them.
                        configTabLayout();
                        progressDialog.dismiss();
                    }
                    else{
                        // The server's own title and message explain why the request was refused.
                        showAlertDialogMessage(jsonResponse.getString("title"), jsonResponse.getString("message"));
                        progressDialog.dismiss();
                    }
                } catch(JSONException e){
                    e.printStackTrace();
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Same guard as in onSuccess: a detached fragment has no activity for a dialog.
                if (!isAdded()) {
                    progressDialog.dismiss();
                    return;
                }
                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Each call creates a fresh adapter, so the selection is picked again from the list order and
     * the stored preselection.
     */
    public void configTabLayout(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        customAdapterFilter = new CustomHorizontalFilterAdapter(linearLayoutManager);
        listViewFilterCategories.setAdapter(customAdapterFilter);
        listViewFilterCategories.setLayoutManager(linearLayoutManager);

        // The chip row is hidden whenever the server sent no types, even if the group-classes chip
        // exists; the content fragment is still shown.
        if(dinamicFilterItems != null){
            if(dinamicFilterItems.size() == 0){
                listViewFilterCategories.setVisibility(View.GONE);
            }
        }else{
            listViewFilterCategories.setVisibility(View.GONE);
        }

        // Shows the fragment for the filter the adapter picked as active; with no filter at all
        // there is nothing to show.
        if (customAdapterFilter.activeFilter != null)
            changeFragment();
    }

    /**
     * Keeps the row's root view as the click target and the label it colours.
     */
    class ViewHolderFilters extends RecyclerView.ViewHolder{

        View vi;

        TextView textViewDesc;

        public ViewHolderFilters(View itemView){
            super(itemView);
            vi = itemView;
            textViewDesc = (TextView) vi.findViewById(R.id.textViewDesc);
        }

    }

    /**
     * One chip: id 0 is kept for the group-classes entry, and other ids are the server's
     * idTiposReserva. percentagem and esconderLotacaoCinza are passed unchanged to the
     * reservations fragment.
     */
    class Filter{

        int id;
        String descricao;
        int percentagem;
        int esconderLotacaoCinza;

        Filter(int id, String descricao){
            this.id = id;
            this.descricao = descricao;
        }

    }


    /**
     * Id 0 opens the group-classes list with no arguments; any other id opens the reservations
     * fragment with that type's values. Child fragments are tagged with their id as text. If a
     * fragment with that tag still exists, it is reused and the newly built one is dropped. Every
     * switch adds a back-stack entry under the same tag. Example: picking type 5 first creates tag
     * "5", and returning to it later puts back that same instance.
     */
    public void changeFragment(){
        int id = customAdapterFilter.activeID;
        Filter filter = customAdapterFilter.activeFilter;

        Fragment newFragment;

        if(id == 0){ //Aulas de grupo
            newFragment = new VirtualGymListClassesActivity();
        }else{ //Reservas de ginásio
            newFragment = new VirtualGymGymReservationsFragment();
            Bundle args = new Bundle();
            args.putInt("idTiposReserva", id);
            args.putString("descricaoTiposReserva", filter.descricao);
            args.putInt("percentagem", filter.percentagem);
            args.putInt("esconderLotacaoCinza", filter.esconderLotacaoCinza);
            newFragment.setArguments(args);
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        //As fragments ficam com o tag "id" no backstach
        Fragment topFragment = fragmentManager.findFragmentByTag(String.valueOf(id));

        if(topFragment == null){//Nunca foi visitado
            //O conteudo substitui o fragment que está visivel neste momento
            fragmentTransaction.replace(R.id.content, newFragment,String.valueOf(id)).addToBackStack(String.valueOf(id));
            fragmentTransaction.commit();
        }else{//Já foi aberto
            fragmentTransaction.replace(R.id.content, topFragment,String.valueOf(id)).addToBackStack(String.valueOf(id));
            fragmentTransaction.commit();
        }

    }

    /**
     * Holds the selection state (activeID, activeFilter); a click updates it, swaps the content
     * and redraws every chip.
     */
    class CustomHorizontalFilterAdapter extends RecyclerView.Adapter<ViewHolderFilters>{

        LinearLayoutManager linearLayoutManager;
        ArrayList<Filter> filterItems;
        int activeID;
        Filter activeFilter;

        /**
         * With showClassesMobileLabel not 1 and no server types, filterItems is empty and no
         * filter is active.
         */
        public CustomHorizontalFilterAdapter(LinearLayoutManager linearLayoutManager){

            this.linearLayoutManager = linearLayoutManager;

            filterItems = new ArrayList<Filter>();

            if(showClassesMobileLabel == 1){
                filterItems.add(new Filter(0, groupClassesMobileLabel));
            }

            filterItems.addAll(dinamicFilterItems);
            // The first chip is the default, e.g. id 0 when the group-classes chip is on; with no
            // chips the id is -1 and the filter is null.
            activeID = filterItems.isEmpty() ? -1 : filterItems.get(0).id;
            activeFilter = filterItems.isEmpty() ? null : filterItems.get(0);

            //Set default fragment
            for(Filter f : filterItems){

                // A stored idTiposReservaForReload overrides the default; the fallback 0 matches
                // only the group-classes chip, which is already first.
                if(f.id == prefs.getInt("idTiposReservaForReload", 0)){
                    activeID = f.id;
                    activeFilter = f;
                }

            }

            //Apaga daqui
            prefs.edit().remove("idTiposReservaForReload").apply();
        }

        /**
         * Every row uses the same chip layout; the viewType argument is ignored.
         */
        @Override
        public ViewHolderFilters onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.multimedia_horizontal_filter_item, parent, false);
            ViewHolderFilters viewHolder = new ViewHolderFilters(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolderFilters holder, final int position) {
            final Filter item = filterItems.get(position);

            holder.textViewDesc.setText(item.descricao);

            // Highlighting compares ids, not positions, so it stays correct whatever order the
            // list is in.
            if(item.id == activeID){ //Selecionada
                holder.textViewDesc.setBackgroundResource(R.drawable.active_category_background);
                holder.textViewDesc.setTypeface(null, Typeface.BOLD);
            }else{
                holder.textViewDesc.setBackgroundResource(R.color.transparent_event);
                holder.textViewDesc.setTypeface(null, Typeface.NORMAL);
            }

            // 60 raw pixels, not scaled for screen density.
            holder.textViewDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);

            holder.vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the chip that is already active does nothing, so no duplicate
                    // back-stack entry is added.
                    if (CustomHorizontalFilterAdapter.this.activeID != item.id) {

                        CustomHorizontalFilterAdapter.this.activeID = item.id;
                        CustomHorizontalFilterAdapter.this.activeFilter = item;
                        changeFragment();
                        // Rebinds every row so that the previous chip loses its highlight.
                        notifyDataSetChanged();

                        // A tapped chip that is first visible may be cut off, and scrolling to it
                        // brings it fully into view; a chip that is last visible is moved to the
                        // start edge with a 1-pixel offset.
                        if (linearLayoutManager.findFirstVisibleItemPosition() == position) {
                            linearLayoutManager.scrollToPosition(position);
                        } else if (linearLayoutManager.findLastVisibleItemPosition() == position) {
                            linearLayoutManager.scrollToPositionWithOffset(position, 1);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return filterItems.size();
        }

    }

    /**
     * Needs an attached activity, which is why the request callbacks check isAdded first; the OK
     * button only closes the dialog.
     */
    public void showAlertDialogMessage(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onTokenChange(Integer res) {
        if(res == 1){//Sucesso
            if(requestToReload != null){
                if(requestToReload == 1){
                    getBlocksReservationTypes();
                }
            }
            requestToReload = null;
        }else{//Fail
            ((MainActivity)getActivity()).logout();
        }
    }

}
