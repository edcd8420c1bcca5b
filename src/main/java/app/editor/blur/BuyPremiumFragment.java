/*
 * Shows an overlay screen offering a monthly subscription, added and removed by fragment
 * transactions rather than as a real dialog. onCreateView tints the background when asked, wires
 * the buy button to the application's billingClient and labels it with the stored monthly price.
 * Cancel or a tap outside the card dismisses it through dismissDialog, which tells the optional
 * DismissListener first and then removes the fragment.
 */
package app.editor.blur;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import beautyroom.light.spiral.photo.editor2.R;

import com.garreza.photo.app.AppController;

import d.b.a.a.e_2;

public class BuyPremiumFragment extends Fragment {
    public FragmentActivity activity;

    public AppController app;

    public DismissListener dismissListener;

    /**
     * lightBg selects the buy_premium_dialog_bg background colour instead of the layout's own.
     */
    public static BuyPremiumFragment newInstance(boolean lightBg){
        Bundle args = new Bundle();
        args.putBoolean("lightBg",lightBg);
        BuyPremiumFragment buyPremiumFragment=new BuyPremiumFragment();
        buyPremiumFragment.setArguments(args);
        return buyPremiumFragment;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_buy_premium_dialog,container,false);
        activity=getActivity();
        app=(AppController) activity.getApplication();
        if (this.getArguments()!=null&&this.getArguments().getBoolean("lightBg"))
            view.setBackgroundColor(ContextCompat.getColor(activity,R.color.buy_premium_dialog_bg));
        // Init buy premium button
        if (app.billingClient == null) {
            // Without a billing client, only a toast is shown, and the buy button keeps no click
            // handler.
            Toast.makeText(activity,"Cannot connect to Google Play Billing. Please try again!",Toast.LENGTH_LONG).show();
        } else {
            final Button buyMonthlyBtn = (Button) view.findViewById(R.id.btn_buy_premium_dialog_monthly);

            // On click monthly subscription button
            buyMonthlyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds params from e_2.h() with two strings and passes its result, together
                    // with the activity, to app.billingClient.a.
                    e_2.b_2 params = e_2.h();
                    params.a("sticker_premium");
                    params.b("subs");
                    app.billingClient.a(activity,params.a());
                }
            });

            // With a known price, the first line is bold and a second line is added. Example:
            // price "4.99" gives "MONTHLY 4.99/MO" then "Start Free Trial".
            if (!TextUtils.isEmpty(app.monthlyPrice)) {
                String buyButtonMonthly ="MONTHLY "+app.monthlyPrice+"/MO";
                SpannableStringBuilder firstString = new SpannableStringBuilder(buyButtonMonthly+"\nStart Free Trial");
                firstString.setSpan(new StyleSpan(Typeface.BOLD), 0, buyButtonMonthly.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                buyMonthlyBtn.setText(firstString);
            }
            else
                buyMonthlyBtn.setText("BUY PREMIUM");
        }

        view.findViewById(R.id.btn_buy_premium_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        // Tapping anywhere on the root view dismisses the overlay.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        // The card gets an empty click handler so taps inside it are consumed and do not reach the
        // root's dismiss handler.
        view.findViewById(R.id.ll_buy_premium_dialog).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

            }
        });
        return view;
    }


    /**
     * The listener is notified before removal. commitAllowingStateLoss lets the removal go ahead
     * even after the activity has saved its state. Always returns true.
     */
    public boolean dismissDialog() {
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }

        FragmentTransaction dialogFragmentTransaction = this.activity.getSupportFragmentManager().beginTransaction();
        dialogFragmentTransaction.remove(this);
        dialogFragmentTransaction.commitAllowingStateLoss();
        return true;
    }

    public interface DismissListener {
        void onDismiss();
    }

}
