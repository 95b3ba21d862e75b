/*
 * Builds one card whose look and tap target depend on the optional serializable "data" argument.
 * With no record it becomes an add card showing only its background; with a record it shows a name
 * and becomes a USER card, or an OWNER card when the record's owner id equals the user id saved in
 * preferences. The chosen CardType is kept in a field so that the click listener set up in the
 * same pass can open either the detail activity with the same record or the linking mode chooser.
 */
package galvalio.app.android.flow.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import galvalio.app.android.R;
import galvalio.app.android.basic.BaseFragment;
import galvalio.app.android.entity.response.U00002Data;
import galvalio.app.android.flow.linking.ChooseLinkingModeActivity;
import galvalio.app.android.utils.PreferencesUtil;

public class CardFragment extends BaseFragment {

    /**
     * Stays null when no "data" argument was given; that null is what selects the add card, and
     * the same object is handed on when a USER or OWNER card is tapped.
     */
    private U00002Data.U00002DataListData data = null;
    private CardView mCardView;
    private TextView tv_card_Bicycle_Name;
    private ImageView bac_img;
    /**
     * Set once in initView before the listener is attached, so a tap always follows the look
     * chosen at inflation.
     */
    private CardType cardType;


    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();

        if (args != null) {
            data = (U00002Data.U00002DataListData) args.getSerializable("data");
        }


        View view = inflater.inflate(R.layout.view_cardfragment_adapter, container, false);
        mCardView = view.findViewById(R.id.cardView);
        tv_card_Bicycle_Name = view.findViewById(R.id.tv_card_Bicycle_Name);
        // Allows the card to rise to eight times its resting elevation, for example a resting
        // elevation of 2 gives a maximum of 16.
        mCardView.setMaxCardElevation(mCardView.getCardElevation() * 8);
        bac_img = view.findViewById(R.id.bac_img);
        if (data != null) {
            cardType = CardType.USER;
            mCardView.setBackgroundResource(R.drawable.card_sec_user);


            // The remark name is preferred and the serial number is the fallback; both get the
            // "iMiró-" prefix.
            if (data.getRemarkName(getContext()) == null) {
                tv_card_Bicycle_Name.setText("iMiró-" + data.getSerialNumber());
            } else {
                tv_card_Bicycle_Name.setText("iMiró-" + data.getRemarkName(getContext()));
            }

            String ownerId = PreferencesUtil.getUserId(getContext());

            // A match upgrades the card to OWNER with its own background; the title is rebuilt the
            // same way, so only the type and background differ from USER.
            if (data.getOwnerId().equals(ownerId)) {
                cardType = CardType.OWNER;
                mCardView.setBackgroundResource(R.drawable.card_user);
                if (data.getRemarkName(getContext()) == null) {
                    tv_card_Bicycle_Name.setText("iMiró-" + data.getSerialNumber());
                } else {
                    tv_card_Bicycle_Name.setText("iMiró-" + data.getRemarkName(getContext()));
                }
            }


        } else {
            // Without a record, the image and the name are both hidden and only the add background
            // remains.
            cardType = CardType.ADD;
            mCardView.setBackgroundResource(R.drawable.card_add_newbike);
            bac_img.setVisibility(View.GONE);

            tv_card_Bicycle_Name.setVisibility(View.GONE);
        }


        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = null;
                // USER and OWNER open the same detail activity with the record under "data"; ADD
                // opens the linking mode chooser with no extras.
                switch (cardType) {
                    case USER:
                    case OWNER:
                        intent = new Intent(getActivity(), PersonalBicycleActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", data);
                        intent.putExtras(bundle);
                        break;
                    case ADD:
                        intent = new Intent(getActivity(), ChooseLinkingModeActivity.class);
                        break;

                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });

        return view;
    }

    @Override
    public void loadData() {

    }


    /**
     * OWNER when the saved user id owns the record, USER for any other record, ADD when no record
     * was passed.
     */
    public enum CardType {
        OWNER, USER, ADD;
    }

    /**
     * Returns null until initView has run.
     */
    public CardView getCardView() {
        return mCardView;
    }
}
