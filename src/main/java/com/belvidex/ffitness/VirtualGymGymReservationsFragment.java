package com.belvidex.ffitness;

import com.belvidex.ffitness.library.ConstantsNew;
import com.loopj.android.http.RequestParams;

/** The time blocks of one of the gym's reservation types (argument idTiposReserva). */
public class VirtualGymGymReservationsFragment extends VirtualGymListClassesActivity {

	@Override
	protected void load(RequestParams params) {
		params.put("idTiposReserva", getArguments().getInt("idTiposReserva"));
		list(ConstantsNew.GET_BLOCKS_OF_TIME, "getRoomBlocksToClientApp", params);
	}
}
