/*
 * Registers ElementInter objects once per string id in a concurrent map, then looks them up by id,
 * selects them by runtime type, or runs init on all of them.
 */
package com.vallavia.dummy.base;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ElementCont {
    protected ConcurrentHashMap<String, ElementInter> elementMap = new ConcurrentHashMap<String, ElementInter>();

    /**
     * Null elements and repeated ids are ignored, so the first registration for an id wins.
     */
    public void addElement(String id, ElementInter element) {
        if (!elementMap.containsKey(id)) {
            if (element != null) {
                element.setId(id);
                elementMap.put(id, element);
            }
        }
    }

    public ElementInter getElement(String id) {
        if (elementMap.containsKey(id)) {
            return elementMap.get(id);
        }
        return null;
    }

    public List<ElementInter> findElementByClass(Class<?> type) {
        List<ElementInter> elements = new ArrayList<ElementInter>();
        for (Iterator<String> itr= elementMap.keySet().iterator(); itr.hasNext();) {
            ElementInter element = elementMap.get(itr.next());
            // Matches subclasses and implementers too, not only the exact class.
            if (type.isInstance(element)) {
                elements.add(element);
            }
        }
        return elements;
    }

    public void init() {
        // Runs in the map's iteration order, which ConcurrentHashMap does not tie to registration
        // order.
        for (Iterator<String> itr= elementMap.keySet().iterator(); itr.hasNext();) {
            ElementInter element = elementMap.get(itr.next());
            element.init();
        }
    }
}
