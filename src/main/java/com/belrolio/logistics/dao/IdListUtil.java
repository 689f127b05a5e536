/*
 * Turns a list of Identifiable items into their ids, either as a list or as one comma-separated
 * string; for example, ids 3 and 7 give "3,7".
 */
package com.belrolio.logistics.dao;

import android.text.TextUtils;

import com.belrolio.logistics.location.Identifiable;

import java.util.ArrayList;
import java.util.List;

public class IdListUtil {

    public static <E extends Identifiable> String joinIds(List<E> identifiables){
        List<Long> ids = IdListUtil.toIdList(identifiables);
        return TextUtils.join(",", ids);
    }

    public static <E extends Identifiable> List<Long> toIdList(List<E> identifiables){
        List<Long> ids = new ArrayList<>();
        // A null list throws NullPointerException; an empty list gives an empty result.
        for(E identifiable :  identifiables){
            ids.add(identifiable.getId());
        }
        return ids;
    }
}
