// Stand-in for Google+'s people API: the connected player is made from the connected account;
// the visible people are the server's data, the list below, empty until a run or test adds some.
package com.google.android.gms.plus;

import android.accounts.Account;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.List;

public final class People {
	public interface LoadPeopleResult extends Result {
		PersonBuffer getPersonBuffer();
	}

	public static final List<Person> visible = new ArrayList<Person>();

	public Person getCurrentPerson(GoogleApiClient client) {
		Account account = client.getConnectedAccount();
		return account == null ? null
				: new Person(account.name, account.name.split("@")[0]);
	}

	/**
	 * pageToken is ignored; all of the list comes in one page.
	 */
	public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
		final Status status = new Status(client.isConnected() ? CommonStatusCodes.SUCCESS
				: CommonStatusCodes.SIGN_IN_REQUIRED);
		final PersonBuffer buffer = new PersonBuffer(new ArrayList<Person>(visible));
		return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
			public Status getStatus() {
				return status;
			}

			public PersonBuffer getPersonBuffer() {
				return buffer;
			}
		});
	}
}
