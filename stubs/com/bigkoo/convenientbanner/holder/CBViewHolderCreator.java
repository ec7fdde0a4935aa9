// Stand-in for the banner library's CBViewHolderCreator: makes a Holder for each page the banner shows.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H extends Holder<?>> {
	H createHolder();
}
