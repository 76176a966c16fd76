/*
 * Holds the single list of table contracts that the database layer is built from. getInstance
 * creates the registry lazily under the class lock, so concurrent first calls get the same object.
 * The constructor builds the list once and wraps it as unmodifiable, so callers share it but
 * cannot add or remove tables. A new table is registered by adding its contract in the
 * constructor.
 */
package com.gallador.db.util;

import com.gallador.db.contract.BaganContract;
import com.gallador.db.contract.BaganLegendContract;
import com.gallador.db.contract.CityContract;
import com.gallador.db.contract.CommercialContract;
import com.gallador.db.contract.CommercialPOIContract;
import com.gallador.db.contract.CommercialRecordContract;
import com.gallador.db.contract.CommercialRecordMediaContract;
import com.gallador.db.contract.Contract;
import com.gallador.db.contract.GcmUserContract;
import com.gallador.db.contract.InformationContract;
import com.gallador.db.contract.InformationDraftContract;
import com.gallador.db.contract.InformationMediaContract;
import com.gallador.db.contract.InformationMediaDraftContract;
import com.gallador.db.contract.InformationMediaTempContract;
import com.gallador.db.contract.InformationTempContract;
import com.gallador.db.contract.KejadianContract;
import com.gallador.db.contract.MapDirectionContract;
import com.gallador.db.contract.MapLegendContract;
import com.gallador.db.contract.MapPOIContract;
import com.gallador.db.contract.MessageUserContract;
import com.gallador.db.contract.NotificationContract;
import com.gallador.db.contract.RombonganContract;
import com.gallador.db.contract.RombonganMemberContract;
import com.gallador.db.contract.TempatContract;
import com.gallador.db.contract.TempatPOIContract;
import com.gallador.db.contract.TrackingContract;
import com.gallador.db.contract.UserAvatarContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tables of the app's database: one contract for each table the app uses. DatabaseHelper
 * creates and upgrades all of them. ExampleContract is a template and is not registered.
 */
public class RegisterTable {

	/**
	 * Assigned once, and read or written only inside the synchronized getInstance.
	 */
	private static RegisterTable sInstance;

	private final List<Contract> mContracts;

	/**
	 * Synchronized on the class, so two threads making the first call can't each create their own
	 * registry with its own contract objects.
	 */
	public static synchronized RegisterTable getInstance() {
		if (sInstance == null) {
			sInstance = new RegisterTable();
		}
		return sInstance;
	}

	private RegisterTable() {
		// The list keeps the order of these adds, so any code walking getContracts sees the tables
		// in this order.
		List<Contract> contracts = new ArrayList<Contract>();
		contracts.add(new BaganContract());
		contracts.add(new BaganLegendContract());
		contracts.add(new CityContract());
		contracts.add(new CommercialContract());
		contracts.add(new CommercialPOIContract());
		contracts.add(new CommercialRecordContract());
		contracts.add(new CommercialRecordMediaContract());
		contracts.add(new GcmUserContract());
		contracts.add(new InformationContract());
		contracts.add(new InformationDraftContract());
		contracts.add(new InformationMediaContract());
		contracts.add(new InformationMediaDraftContract());
		contracts.add(new InformationMediaTempContract());
		contracts.add(new InformationTempContract());
		contracts.add(new KejadianContract());
		contracts.add(new MapDirectionContract());
		contracts.add(new MapLegendContract());
		contracts.add(new MapPOIContract());
		contracts.add(new MessageUserContract());
		contracts.add(new NotificationContract());
		contracts.add(new RombonganContract());
		contracts.add(new RombonganMemberContract());
		contracts.add(new TempatContract());
		contracts.add(new TempatPOIContract());
		contracts.add(new TrackingContract());
		contracts.add(new UserAvatarContract());
		// Wrapping makes add, remove or set on the returned list throw
		// UnsupportedOperationException. The wrapper is a view over the same contract objects, not
		// copies of them.
		mContracts = Collections.unmodifiableList(contracts);
	}

	/**
	 * Hands out the same unmodifiable list on every call.
	 */
	public List<Contract> getContracts() {
		return mContracts;
	}
}
