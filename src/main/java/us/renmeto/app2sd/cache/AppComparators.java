/*
 * Supplies raw Comparators that sort AppInfo by label, last-updated time or size, each in
 * ascending and descending form. Each descending comparator returns the negation of its ascending
 * twin, so any pair sorts in opposite orders.
 */
package us.renmeto.app2sd.cache;

import java.util.Comparator;

import us.renmeto.model.AppInfo;

public final class AppComparators {
	
    /**
     * Compares labels ignoring case, so "maps" and "Maps" tie; NameDescComparator negates this
     * result.
     */
    public final static class NameAscComparator implements Comparator
    {
        @Override
        public final int compare(Object item1, Object item2)
        {
            String label1 = ((AppInfo) item1).getLabel();
            String label2 = ((AppInfo) item2).getLabel();
            return label1.toString().compareToIgnoreCase(label2.toString());
        }
    }
    
    public final static class NameDescComparator implements Comparator
    {
        @Override
        public final int compare(Object item1, Object item2)
        {
            String label1 = ((AppInfo) item1).getLabel();
            String label2 = ((AppInfo) item2).getLabel();
            return -label1.toString().compareToIgnoreCase(label2.toString());
        }
    }
    
    public final static class DateAscComparator implements Comparator{
		
		/**
		 * returnVal is first built newest-first, then negated. For example, dateA 200 and dateB
		 * 100 give -1, which is returned as 1, so the older app sorts first.
		 */
		public int compare(Object a, Object b) {
			int returnVal = 0;
			long dateA = ((AppInfo)a).getLastUpdated();
			long dateB = ((AppInfo)b).getLastUpdated();
	
			if(dateA>dateB){
				returnVal = -1;
			}else if(dateA==dateB) {
				returnVal = 0;
			} else if(dateA<dateB) {
				returnVal = 1;
			}
			return -returnVal;
		}
	};
    
    public final static class DateDescComparator implements Comparator{
		
		public int compare(Object a, Object b) {
			int returnVal = 0;
			long dateA = ((AppInfo)a).getLastUpdated();
			long dateB = ((AppInfo)b).getLastUpdated();
	
			if(dateA>dateB){
				returnVal = -1;
			}else if(dateA==dateB) {
				returnVal = 0;
			} else if(dateA<dateB) {
				returnVal = 1;
			}
			return returnVal;
		}
	};
    
    public final static class SizeAscComparator implements Comparator{

		public int compare(Object a, Object b) {
			int returnVal = 0;
			// A null item throws ClassCastException. Apps whose size callback has not yet arrived
			// are still 0 and tie at the small end.
			if(a == null || b == null) throw new ClassCastException();
			double sizeA = ((AppInfo)a).getSize();
			double sizeB = ((AppInfo)b).getSize();
	
			if(sizeA > sizeB){
				returnVal = -1;
			}else if(sizeA == sizeB) {
				returnVal = 0;
			} else if(sizeA < sizeB) {
				returnVal = 1;
			}
			return -returnVal;
		}
	};
	
	public final static class SizeDescComparator implements Comparator{

		public int compare(Object a, Object b) {
			int returnVal = 0;
			if(a == null || b == null) throw new ClassCastException();
			double sizeA = ((AppInfo)a).getSize();
			double sizeB = ((AppInfo)b).getSize();
			
			if(sizeA > sizeB){
				returnVal = -1;
			}else if(sizeA == sizeB) {
				returnVal = 0;
			} else if(sizeA < sizeB) {
				returnVal = 1;
			}
			return returnVal;
		}
	};
}
