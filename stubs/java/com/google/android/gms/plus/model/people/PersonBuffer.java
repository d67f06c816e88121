// Stand-in for Google+: the people that a load returned.
package com.google.android.gms.plus.model.people;

import java.util.List;

public final class PersonBuffer {
	private final List<Person> people;

	public PersonBuffer(List<Person> people) {
		this.people = people;
	}

	public int getCount() {
		return people.size();
	}

	public Person get(int i) {
		return people.get(i);
	}

	public void close() {
	}
}
