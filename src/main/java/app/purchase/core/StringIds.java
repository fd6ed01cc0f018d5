package app.purchase.core;

/**
 * Literal ids handed to Context.getString, for example resourceStringO0 in
 * PurchaseLibrary.toEvent. A value that names no existing string makes getString throw
 * Resources.NotFoundException.
 */
public final class StringIds {
	public static final int resourceStringA = 2131689563;
	public static final int resourceStringB = 2131689568;
	public static final int resourceStringC = 2131689569;
	public static final int resourceStringD = 2131689570;
	public static final int resourceStringE = 2131689571;
	public static final int resourceStringF = 2131689573;
	public static final int resourceStringG = 2131689574;
	public static final int resourceStringH = 2131689575;
	public static final int resourceStringI = 2131689576;
	public static final int resourceStringJ = 2131689577;
	public static final int resourceStringK = 2131689578;
	public static final int resourceStringL = 2131689580;
	public static final int resourceStringM = 2131689585;
	public static final int resourceStringN = 2131689588;
	public static final int resourceStringO = 2131689591;
	public static final int resourceStringP = 2131689594;
	public static final int resourceStringQ = 2131689616;
	public static final int resourceStringR = 2131689617;
	public static final int resourceStringS = 2131689619;
	public static final int resourceStringT = 2131689620;
	public static final int resourceStringU = 2131689621;
	public static final int resourceStringV = 2131689623;
	public static final int resourceStringW = 2131689626;
	public static final int resourceStringX = 2131689627;
	public static final int resourceStringY = 2131689629;
	public static final int resourceStringZ = 2131689631;

	/**
	 * Numeric order does not follow the naming. This block sits below the one above it:
	 * resourceStringSmallZ is 2131689562 and resourceStringA is 2131689563. Never work out an id
	 * from its neighbours.
	 */
	public static final int resourceStringSmallA = 2131689527;
	public static final int resourceStringSmallB = 2131689528;
	public static final int resourceStringSmallC = 2131689529;
	public static final int resourceStringSmallD = 2131689530;
	public static final int resourceStringSmallE = 2131689531;
	public static final int resourceStringSmallF = 2131689532;
	public static final int resourceStringSmallG = 2131689533;
	public static final int resourceStringSmallH = 2131689534;
	public static final int resourceStringSmallI = 2131689535;
	public static final int resourceStringSmallJ = 2131689539;
	public static final int resourceStringSmallK = 2131689540;
	public static final int resourceStringSmallL = 2131689541;
	public static final int resourceStringSmallM = 2131689542;
	public static final int resourceStringSmallN = 2131689544;
	public static final int resourceStringSmallO = 2131689545;
	public static final int resourceStringSmallP = 2131689547;
	public static final int resourceStringSmallQ = 2131689548;
	public static final int resourceStringSmallR = 2131689549;
	public static final int resourceStringSmallS = 2131689552;
	public static final int resourceStringSmallT = 2131689554;
	public static final int resourceStringSmallU = 2131689555;
	public static final int resourceStringSmallV = 2131689556;
	public static final int resourceStringSmallW = 2131689559;
	public static final int resourceStringSmallX = 2131689560;
	public static final int resourceStringSmallY = 2131689561;
	public static final int resourceStringSmallZ = 2131689562;

	/**
	 * Values rise within a block but skip numbers, such as P0 2131689847 then Q0 2131689864, so a
	 * letter gives no fixed offset.
	 */
	public static final int resourceStringA0 = 2131689832;
	public static final int resourceStringB0 = 2131689833;
	public static final int resourceStringC0 = 2131689834;
	public static final int resourceStringD0 = 2131689835;
	public static final int resourceStringE0 = 2131689836;
	public static final int resourceStringF0 = 2131689837;
	public static final int resourceStringG0 = 2131689838;
	public static final int resourceStringH0 = 2131689839;
	public static final int resourceStringI0 = 2131689840;
	public static final int resourceStringJ0 = 2131689841;
	public static final int resourceStringK0 = 2131689842;
	public static final int resourceStringL0 = 2131689843;
	public static final int resourceStringM0 = 2131689844;
	public static final int resourceStringN0 = 2131689845;
	/**
	 * Used as the status text for a performance that can only be bought on the web.
	 */
	public static final int resourceStringO0 = 2131689846;
	public static final int resourceStringP0 = 2131689847;
	public static final int resourceStringQ0 = 2131689864;
	public static final int resourceStringR0 = 2131689867;
	public static final int resourceStringS0 = 2131689873;
	public static final int resourceStringT0 = 2131689875;
	public static final int resourceStringU0 = 2131689889;
	public static final int resourceStringV0 = 2131689890;
	public static final int resourceStringW0 = 2131689892;
	public static final int resourceStringX0 = 2131689893;
	public static final int resourceStringY0 = 2131689894;
	public static final int resourceStringZ0 = 2131689895;

	public static final int resourceStringSmallA0 = 2131689635;
	public static final int resourceStringSmallB0 = 2131689641;
	public static final int resourceStringSmallC0 = 2131689642;
	public static final int resourceStringSmallD0 = 2131689643;
	public static final int resourceStringSmallE0 = 2131689644;
	public static final int resourceStringSmallF0 = 2131689645;
	public static final int resourceStringSmallG0 = 2131689646;
	public static final int resourceStringSmallH0 = 2131689653;
	public static final int resourceStringSmallI0 = 2131689658;
	public static final int resourceStringSmallJ0 = 2131689665;
	public static final int resourceStringSmallK0 = 2131689729;
	public static final int resourceStringSmallL0 = 2131689730;
	public static final int resourceStringSmallM0 = 2131689731;
	public static final int resourceStringSmallN0 = 2131689733;
	public static final int resourceStringSmallO0 = 2131689734;
	public static final int resourceStringSmallP0 = 2131689735;
	public static final int resourceStringSmallQ0 = 2131689737;
	public static final int resourceStringSmallR0 = 2131689742;
	public static final int resourceStringSmallS0 = 2131689824;
	public static final int resourceStringSmallT0 = 2131689825;
	public static final int resourceStringSmallU0 = 2131689826;
	public static final int resourceStringSmallV0 = 2131689827;
	public static final int resourceStringSmallW0 = 2131689828;
	public static final int resourceStringSmallX0 = 2131689829;
	public static final int resourceStringSmallY0 = 2131689830;
	public static final int resourceStringSmallZ0 = 2131689831;

	/**
	 * This block ends at W1, not Z1.
	 */
	public static final int resourceStringA1 = 2131689988;
	public static final int resourceStringB1 = 2131689990;
	public static final int resourceStringC1 = 2131689991;
	public static final int resourceStringD1 = 2131689999;
	public static final int resourceStringE1 = 2131690002;
	public static final int resourceStringF1 = 2131690003;
	public static final int resourceStringG1 = 2131690004;
	public static final int resourceStringH1 = 2131690005;
	public static final int resourceStringI1 = 2131690006;
	public static final int resourceStringJ1 = 2131690009;
	public static final int resourceStringK1 = 2131690010;
	public static final int resourceStringL1 = 2131690015;
	public static final int resourceStringM1 = 2131690016;
	public static final int resourceStringN1 = 2131690021;
	public static final int resourceStringO1 = 2131690023;
	public static final int resourceStringP1 = 2131690027;
	public static final int resourceStringQ1 = 2131690031;
	public static final int resourceStringR1 = 2131690033;
	public static final int resourceStringS1 = 2131690035;
	public static final int resourceStringT1 = 2131690036;
	public static final int resourceStringU1 = 2131690037;
	public static final int resourceStringV1 = 2131690043;
	public static final int resourceStringW1 = 2131690047;

	public static final int resourceStringSmallA1 = 2131689896;
	public static final int resourceStringSmallB1 = 2131689902;
	public static final int resourceStringSmallC1 = 2131689903;
	public static final int resourceStringSmallD1 = 2131689904;
	public static final int resourceStringSmallE1 = 2131689907;
	public static final int resourceStringSmallF1 = 2131689908;
	public static final int resourceStringSmallG1 = 2131689909;
	public static final int resourceStringSmallH1 = 2131689910;
	public static final int resourceStringSmallI1 = 2131689913;
	public static final int resourceStringSmallJ1 = 2131689931;
	public static final int resourceStringSmallK1 = 2131689935;
	public static final int resourceStringSmallL1 = 2131689937;
	public static final int resourceStringSmallM1 = 2131689950;
	public static final int resourceStringSmallN1 = 2131689951;
	public static final int resourceStringSmallO1 = 2131689952;
	public static final int resourceStringSmallP1 = 2131689953;
	public static final int resourceStringSmallQ1 = 2131689954;
	public static final int resourceStringSmallR1 = 2131689955;
	public static final int resourceStringSmallS1 = 2131689956;
	public static final int resourceStringSmallT1 = 2131689957;
	public static final int resourceStringSmallU1 = 2131689967;
	public static final int resourceStringSmallV1 = 2131689968;
	public static final int resourceStringSmallW1 = 2131689978;
	public static final int resourceStringSmallX1 = 2131689981;
	public static final int resourceStringSmallY1 = 2131689982;
	public static final int resourceStringSmallZ1 = 2131689983;
	public static final int stateCanceled = sk.quavania.android.R.string.performance_state_canceled;
	public static final int stateCanceledShort = sk.quavania.android.R.string.performance_state_canceled_short;
	public static final int stateCannotReserve = sk.quavania.android.R.string.performance_state_cannot_reserve;
	public static final int stateCannotReserveShort = sk.quavania.android.R.string.performance_state_cannot_reserve_short;
	public static final int stateEndSales = sk.quavania.android.R.string.performance_state_end_sales;
	public static final int stateEndSalesShort = sk.quavania.android.R.string.performance_state_end_sales_short;
	public static final int stateFinallySoldOut = sk.quavania.android.R.string.performance_state_finally_sold_out;
	public static final int stateFinallySoldOutShort = sk.quavania.android.R.string.performance_state_finally_sold_out_short;
	public static final int stateNoSalesStill = sk.quavania.android.R.string.performance_state_no_sales_still;
	public static final int stateNoSalesStillShort = sk.quavania.android.R.string.performance_state_no_sales_still_short;
	public static final int stateNoSalesTemporary = sk.quavania.android.R.string.performance_state_no_sales_temporary;
	public static final int stateNoSalesTemporaryShort = sk.quavania.android.R.string.performance_state_no_sales_temporary_short;
	public static final int stateNormal = sk.quavania.android.R.string.performance_state_normal;
	public static final int stateNormalShort = sk.quavania.android.R.string.performance_state_normal_short;
	public static final int stateOnlyDomainCountry = sk.quavania.android.R.string.performance_state_only_domain_country;
	public static final int stateOnlyDomainCountryShort = sk.quavania.android.R.string.performance_state_only_domain_country_short;
	public static final int stateSoldOut = sk.quavania.android.R.string.performance_state_sold_out;
	public static final int stateSoldOutShort = sk.quavania.android.R.string.performance_state_sold_out_short;
	public static final int stateUnknown = sk.quavania.android.R.string.performance_state_unknown;
	public static final int stateUnknownShort = sk.quavania.android.R.string.performance_state_unknown_short;
	public static final int stateWePrepare = sk.quavania.android.R.string.performance_state_we_prepare;
	public static final int stateWePrepareShort = sk.quavania.android.R.string.performance_state_we_prepare_short;
	public static final int STATUS_EXPIRES_IN = sk.quavania.android.R.string.status_expires_in;
	public static final int STATUS_EXPIRES_TODAY = sk.quavania.android.R.string.status_expires_today;
}
