// Stand-in for Replication's IMatterType: a kind of matter, known by its name.
package com.buuz135.replication.api;

public interface IMatterType {

    String getName();
}
