/*
 * Renders navigation menu rows with an icon and a title, and turns a tap on a row into navigation.
 * Each bind attaches a listener to the row's holder, and the holder's click forwards to it. The
 * listener switches on the item's serial string to open a screen, ask for logout confirmation or
 * show a placeholder dialog. The logout and tree branches use DBController for the stored username
 * and session. The dialog branches cast the context to an activity, so the adapter must be built
 * with an AppCompatActivity.
 */
package com.tordaria.aidlife.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.interfaces.AlertActionListener;
import com.irozon.alertview.objects.AlertAction;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.aidlife.R;
import com.tordaria.aidlife.ui.ActivityLogin;
import com.tordaria.aidlife.ui.home.pojo.GetSetMenu;
import com.tordaria.aidlife.ui.myprofile.ActivityMyProfile;
import com.tordaria.aidlife.ui.registration.ActivityRegistration;
import com.tordaria.aidlife.ui.settings.ActivitySettings;
import com.tordaria.aidlife.ui.topup.ActivityTopUp;
import com.tordaria.aidlife.ui.treeweb.ActivityTreeWebView;
import com.tordaria.aidlife.ui.voucher.ActivityVoucher;
import com.tordaria.aidlife.ui.wallet.ActivityMyWallet;
import com.tordaria.aidlife.utilhelper.DBController;
import com.tordaria.aidlife.utilhelper.ItemClickListener;
import com.tordaria.aidlife.utilhelper.UrlConstants;

import java.util.ArrayList;
import java.util.List;

public class AdapterMenu extends RecyclerView.Adapter<AdapterMenu.HolderMenu> {

    /**
     * Used to start every screen; the logout and default branches also cast it to Activity or
     * AppCompatActivity, so it must be one.
     */
    Context c;
    ArrayList<GetSetMenu> itemList;
    DBController controller;
    private KProgressHUD hud;
    List<String> companySl;
    List<String> companyName;

    public AdapterMenu(Context c, ArrayList<GetSetMenu> itemList) {
        this.c = c;
        this.itemList = itemList;

        // Opened on the same context; it supplies the username for the logout title and the tree
        // link, and it clears the session on logout.
        controller = new DBController(c);
        hud = KProgressHUD.create(c).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
    }

    @NonNull
    @Override
    public HolderMenu onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_nav, null);
        return new HolderMenu(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final HolderMenu menu, int position) {

        final GetSetMenu item = itemList.get(position);
        menu.title.setText(item.getTitle());
        menu.icon.setImageResource(item.getLogo());
        // A new listener is attached on every bind and replaces the holder's previous one, so a
        // click acts on the item most recently bound to that holder.
        menu.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // getSl must hold an integer string, or this throws NumberFormatException at click
                // time. Any value without its own case, such as 5, reaches the default dialog.
                switch (Integer.parseInt(item.getSl())) {

                    case 1:
                        c.startActivity(new Intent(c, ActivityMyProfile.class));

                        break;

                    case 2:
                        c.startActivity(new Intent(c, ActivityRegistration.class));
                        break;


                    case 3:
                        c.startActivity(new Intent(c, ActivityMyWallet.class));
                        break;

                    case 4:
                        c.startActivity(new Intent(c, ActivityTopUp.class));
                        break;

                    case 6:
                        c.startActivity(new Intent(c, ActivitySettings.class));
                        break;

                    case 7:
                        // The title embeds the stored username, so a user "abc" sees "Logout
                        // (abc)".
                        final AlertView alert = new AlertView("Logout (" + controller.getPersonUsername() + ")", "Are your sure you want to logout from this account?", AlertStyle.IOS);
                        alert.addAction(new AlertAction("Yes, Logout", AlertActionStyle.POSITIVE, new AlertActionListener() {
                            @Override
                            public void onActionClick(AlertAction action) {

                                // Logout runs only when the stored person check for "1" passes;
                                // otherwise tapping Yes closes the dialog with no other effect.
                                if (controller.isPersonExists("1")) {

                                    // The session is cleared first, then the login screen opens,
                                    // and the hosting activity is finished so Back cannot return
                                    // to it.
                                    controller.logout();
                                    c.startActivity(new Intent(c, ActivityLogin.class));
                                    Toast.makeText(c, "Logout Successfully", Toast.LENGTH_SHORT).show();
                                    ((Activity) c).finish();
                                }
                            }
                        }));

                        alert.show((AppCompatActivity) c);
                        break;

                    case 8:
                        c.startActivity(new Intent(c, ActivityVoucher.class));
                        break;

                    case 9:

                        Intent intent = new Intent(c, ActivityTreeWebView.class);
                        // The tree screen reads the "title" and "link" extras; the link is
                        // URL_TREE_VIEW with the username appended directly, e.g. the base
                        // followed by "abc".
                        intent.putExtra("title", "Tree View - " + controller.getPersonUsername());
                        intent.putExtra("link", UrlConstants.URL_TREE_VIEW + controller.getPersonUsername());
                        c.startActivity(intent);
                        break;

                    default:
                        // Reached by every serial not handled above.
                        final AlertView alert2 = new AlertView("Coming Soon", "This feature will be available from next update", AlertStyle.DIALOG);
                        alert2.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                            @Override
                            public void onActionClick(@NonNull AlertAction action) {

                            }
                        }));

                        alert2.show((AppCompatActivity) c);
                        break;
                }
            }
        });
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Each position reports its own view type, so RecyclerView pools holders per position and
     * reuses a holder only for the same position.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class HolderMenu extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView icon;
        public TextView title;
        public ItemClickListener itemClickListener;

        public HolderMenu(View view) {
            super(view);

            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // This needs onBindViewHolder to have set itemClickListener first. The position is
            // passed on, but the bound listener acts on the item it captured instead.
            itemClickListener.onItemClick(view, getLayoutPosition());
        }

        public void setItemClickListener(ItemClickListener ic) {

            this.itemClickListener = ic;
        }


    }

}
