/*
 * Shows a bottom sheet listing time-slot strings passed in through the fragment's arguments,
 * remembers the slot the user last tapped, and reports it to a listener when the apply button is
 * pressed. Callers create it with newInstance, which stores the list in the arguments, and attach
 * a listener with setPickupListener. onViewCreated reads the list back, binds an adapter whose tap
 * callback writes temptimeSlot, shows today's date and wires the button. Cancelling the sheet goes
 * through onCancel and reports onDialogDismissed instead of a slot.
 */
package com.selbenor

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.meldeto.DeliveryLaterTimeAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.galdavo.R
import com.utils.DateTimeUtil
import java.util.Calendar

class DeliveryTimeSelectionBottomDialog : BottomSheetDialogFragment() {

    /**
     * Set from outside through setPickupListener, not from the arguments. Every call through it
     * uses ?., so callbacks are skipped while none is set.
     */
    private var listener: PickupTimeSelectionListener? = null
    private val PARAM_TIME_SLOT: String = "time_slot_list"
    /**
     * Holds the slot string last passed to the adapter's callback. If the user presses apply
     * without tapping a slot, onTimePicked receives "0".
     */
    var temptimeSlot: String = "0"


    companion object {
        @JvmStatic
        fun newInstance(listTimeSlots: java.util.ArrayList<String>): DeliveryTimeSelectionBottomDialog = DeliveryTimeSelectionBottomDialog().apply {
            arguments = Bundle().apply {
                putStringArrayList(PARAM_TIME_SLOT, listTimeSlots)
            }
        }
    }

    override fun getTheme(): Int {
        return R.style.AppBottomSheetDialogTheme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? =
            inflater.inflate(R.layout.dialog_delivery_time, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listTimeSlots = arguments?.getStringArrayList(PARAM_TIME_SLOT)
        // With a null or empty list nothing below is bound: no adapter, no date text and no click
        // handler on the apply button, so the sheet can only be closed by cancelling.
        if (!listTimeSlots.isNullOrEmpty()) {
            // The adapter hands back the tapped slot string. It is only stored here and sent to
            // the listener on apply.
            val deliveryLaterTimeAdapter = DeliveryLaterTimeAdapter(listTimeSlots) {
                temptimeSlot = it
            }

            requireView().findViewById<RecyclerView>(R.id.rcvDeliveryTime).adapter = deliveryLaterTimeAdapter

            // Show today's date in the DeliveryDate TextView
            val calendar = Calendar.getInstance()
            requireView().findViewById<AppCompatTextView>(R.id.tvDeliveryDate).text = DateTimeUtil.getFormattedDate(calendar.timeInMillis, DateTimeUtil.DATE_FORMAT_DD_MM_YYYY)
            requireView().findViewById<MaterialButton>(R.id.btnApplyTime).setOnClickListener {


                // Here we are passing above captured value to PickupTimeSelectionListener
                listener?.onTimePicked(timeSlot = temptimeSlot)
                // dismiss() does not trigger onCancel, so a pick through apply reports only
                // onTimePicked and never onDialogDismissed.
                dismiss()
            }
        }
    }


    private fun openDateSelectionDialog() {
        val calendar = Calendar.getInstance()

        val constraintsBuilderRange = CalendarConstraints.Builder()
        constraintsBuilderRange.setStart(calendar.timeInMillis)

        calendar.add(Calendar.DATE, 1)
        val constraintsBuilderRange2 = CalendarConstraints.Builder()
                .setValidator(DateValidatorPointForward.from(calendar.timeInMillis))
        constraintsBuilderRange.setValidator(constraintsBuilderRange2.build().dateValidator)

        calendar.add(Calendar.DATE, 1)

        val materialDatePickerBuiler = MaterialDatePicker.Builder.datePicker()
        materialDatePickerBuiler.setTitleText("Select dates")
        materialDatePickerBuiler.setCalendarConstraints(constraintsBuilderRange.build())
        materialDatePickerBuiler.setSelection(calendar.timeInMillis)

        val materialDatePicker = materialDatePickerBuiler.build()

        materialDatePicker.addOnPositiveButtonClickListener {
            requireView().findViewById<AppCompatTextView>(R.id.tvDeliveryDate).text = DateTimeUtil.getFormattedDate(it, DateTimeUtil.DATE_FORMAT_DD_MM_YYYY)
        }
        materialDatePicker.show(childFragmentManager, "")
    }

    /**
     * Runs when the user cancels the sheet, not after dismiss() from the apply button.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onDialogDismissed()
    }

    fun setPickupListener(listener: PickupTimeSelectionListener?) {
        this.listener = listener
    }

    /**
     * onTimePicked carries the stored slot string. onDialogDismissed carries nothing and follows
     * only a cancel.
     */
    interface PickupTimeSelectionListener {
        fun onTimePicked(timeSlot: String)
        fun onDialogDismissed()
    }
}
