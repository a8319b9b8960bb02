/*
 * Keeps a two-way, many-to-many index between Adler keys and NameSize keys as two maps of sets.
 * put updates both maps together, so each pair appears in both directions. Lookups return the live
 * inner set, or null for an unknown key. The map getters expose the backing maps themselves, so
 * changes made through them skip the pairing. Only put is synchronized.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ImageAdlerHashMap<Adler, NameSize> implements Serializable,
       Cloneable {
    private static final long serialVersionUID = -9059799134940630387L;
    private Map<Adler, Set<NameSize>> adler2NameSize = new HashMap<Adler, Set<NameSize>>();
    private Map<NameSize, Set<Adler>> nameSize2Adler = new HashMap<NameSize, Set<Adler>>();

    /**
     * Adding the same pair twice changes nothing, because both sides are sets. For example,
     * put(a,n1) then put(a,n2) gives a→{n1,n2}, n1→{a} and n2→{a}.
     */
    public synchronized void put(Adler adler, NameSize nameSize) {
        Set<NameSize> nameSizeSet = adler2NameSize.get(adler);
        if (nameSizeSet == null) {
            nameSizeSet = new HashSet<NameSize>();
            adler2NameSize.put(adler, nameSizeSet);
        }
        nameSizeSet.add(nameSize);

        Set<Adler> adlerSet = nameSize2Adler.get(nameSize);
        if (adlerSet == null) {
            adlerSet = new HashSet<Adler>();
            nameSize2Adler.put(nameSize, adlerSet);
        }
        adlerSet.add(adler);
    }

    public Set<Adler> getAdlerSetByNameSize(NameSize nameSize) {
        return nameSize2Adler.get(nameSize);
    }

    public Set<NameSize> getNameSizeSetByAdler(Adler adler) {
        return adler2NameSize.get(adler);
    }

    /**
     * Returns true as soon as either map is empty, even if the other still holds entries.
     */
    public boolean isEmpty() {
        return (adler2NameSize.isEmpty() || nameSize2Adler.isEmpty());
    }

    public void clear() {
        adler2NameSize.clear();
        nameSize2Adler.clear();
    }

    public Map<Adler, Set<NameSize>> getAdler2NameSize() {
        return adler2NameSize;
    }

    public Map<NameSize, Set<Adler>> getNameSize2Adler() {
        return nameSize2Adler;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((adler2NameSize == null) ? 0 : adler2NameSize.hashCode());
        result = prime * result
                + ((nameSize2Adler == null) ? 0 : nameSize2Adler.hashCode());
        return result;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ImageAdlerHashMap other = (ImageAdlerHashMap) obj;
        if (adler2NameSize == null) {
            if (other.adler2NameSize != null)
                return false;
        } else if (!adler2NameSize.equals(other.adler2NameSize))
            return false;
        if (nameSize2Adler == null) {
            if (other.nameSize2Adler != null)
                return false;
        } else if (!nameSize2Adler.equals(other.nameSize2Adler))
            return false;
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ImageAdlerHashMap<Adler, NameSize> clone() {
        ImageAdlerHashMap<Adler, NameSize> clonedObj = null;
        try {
            clonedObj = (ImageAdlerHashMap<Adler, NameSize>) super.clone();
            clonedObj.adler2NameSize = (Map<Adler, Set<NameSize>>) ((HashMap<Adler, Set<NameSize>>) adler2NameSize).clone();
            clonedObj.nameSize2Adler = (Map<NameSize, Set<Adler>>) ((HashMap<NameSize, Set<Adler>>) nameSize2Adler).clone();
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clonedObj;
    }

    /**
     * Drops the key's entry and removes each of its NameSize keys from the reverse map entirely,
     * which also takes away those keys' links to other Adler keys. For example, with a→{n} and
     * b→{n}, removing a deletes n's reverse entry, while b→{n} stays. An unknown key changes
     * nothing.
     */
    public void removeByAdlerKey(String adlerKey) {
    	Set<NameSize> nameSizeSet = adler2NameSize.get(adlerKey);
    	if(nameSizeSet != null){
    		for(NameSize nameSize : nameSizeSet){
    			nameSize2Adler.remove(nameSize);
    		}
    		adler2NameSize.remove(adlerKey);
    	}
    }

    /**
     * Returns the live key set, so removing a key from it removes only that adler2NameSize entry
     * and leaves the reverse map as it was.
     */
    public Set<Adler> getAllAdler() {
        return adler2NameSize.keySet();
    }
    
}
