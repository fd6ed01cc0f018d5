/*
 * Statuses the server reports inside a parsed response object, grouped by area such as login,
 * reservation, seats and card payments. With Jackson's default enum handling, each constant's name
 * must match the server's text exactly. Unknown is also used locally when no status is available.
 */
package sk.quavania.library.connection;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum ResultStatus {
    Unknown,
    Ok,
    UserHasNotAccess,
    NoRecords,
    Unauthorized,
    Invalid_Date,
    Invalid_Input,

    Failed,
    AlreadyExists,

    Token_Invalid,
    Login_Invalid,
    Login_AlreadyLogged,
    Login_TokenEmpty,
    Login_MissingPermissions,
    Login_MissingCustomer,
    Login_AlreadyExists,
    Login_MethodUnknown,
    Logout_Failure,
    Activation_Failure,
    Password_NotChanged,
    User_Permission_Failure,
    Registration_InvalidInput,
    Registration_Failed,


    Performance_EndSalesReservation,

    Event_NoRecords,


    QuickBuy_SaleTypeInvalid,

    Reservation_AlreadyPayed,
    Reservation_AlreadyTried,
    Reservation_Prepare_Failed,
    Reservation_CannotReserve,
    Reservation_OnlyReserve,
    Reservation_MaxSeats_Achieved,

    Seat_QuickAdd_InvalidInput,
    Seat_QuickAdd_InvalidCount,
    Seat_QuickAdd_Unknown,
    Seat_Add_NotAll,
    Seat_Del_NotAll,
    Seat_Set_NotChange,
    Seat_Discount_NotSet,

    Cardpay_PayOption_NoRecords,
    Cardpay_PayOptions_Missing,
    Cardpay_Failed,
    Cardpay_NoRecords,
    PickupType_NoRecords,
    PickupType_InvalidInput,
    SaleType_NoRecords,
    Basket_NoRecords,
    Reservation_NoRecords,

    Insurance_InsuranceNumber,
    Insurance_SeatCount,

    Performance_FrontActive
}
