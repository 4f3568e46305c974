/*
 * Groups BizArea entries under one letter, with areas appended one at a time.
 */
package com.taltato.object.baseobject;

import java.util.ArrayList;
import java.util.List;

public class AreaList {
	private String letter;			
    private List<BizArea> areas = new ArrayList<BizArea>(); 

    public void addArea(BizArea area){
    	areas.add(area);
    }
    
    public String getLetter() {
        return letter;
    }
    public void setLetter( String letter ) {
        this.letter = letter;
    }
    public List<BizArea> getAreas() {
        return areas;
    }
    /**
     * Replaces the list, so later addArea calls append to the list passed in here.
     */
    public void setAreas( List<BizArea> areas ) {
        this.areas = areas;
    }
}
