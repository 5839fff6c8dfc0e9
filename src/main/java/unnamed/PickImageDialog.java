/*
 * Builds a bottom-sheet style dialog with three stacked rows that start an image source and then
 * close. The first row starts the camera and has it write to a shared file. The second row starts
 * either the app's own multi-picture picker or the system single-image chooser. The last row only
 * cancels. Camera launches use request code 200 and gallery launches use 201, so the caller's
 * result handler must tell the two apart by those codes.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.lormemex.apps.pickimg.PickimgSelectPicActivity;

import java.io.File;

public final class PickImageDialog extends BaseDialog
{
    private static final String TAG=PickImageDialog.class.getSimpleName();

    /**
     * The camera writes the full-size photo to this fixed file in the external storage root. It is
     * static and public so the code that handles request code 200 can read the photo, and each
     * capture overwrites the same file.
     */
    public static final File imageFile=new File(Environment.getExternalStorageDirectory(),"image.jpg");

    /**
     * When fragment is null, results go to the activity, otherwise to the fragment. maxCount is
     * only passed on when multi is true.
     */
    public PickImageDialog(final Activity activity,final Fragment fragment,final boolean multi,final int maxCount)
    {
        super(activity);

        // A 15 dp value converted to pixels, used as the top and bottom padding of all three rows
        // so they match in height.
        final int padding=DensityUtils.dpToPx(activity,15.0);
        LinearLayout layout=new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.TRANSPARENT);

        TextView openBtn=new TextView(activity);
        openBtn.setText("拍照");
        openBtn.setTextColor(Color.BLACK);
        openBtn.setTextSize(16);
        openBtn.setGravity(Gravity.CENTER);
        openBtn.setBackgroundColor(Color.WHITE);
        openBtn.setPadding(0,padding,0,padding);
        openBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent=new Intent("android.media.action.IMAGE_CAPTURE");
                // The camera app writes the image to imageFile instead of returning a thumbnail,
                // so the result intent itself may carry no image data.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(imageFile));
                try
                {
                    // Launching from the fragment sends the result to the fragment's
                    // onActivityResult rather than the host activity's.
                    if(null==fragment)
                    {
                        activity.startActivityForResult(intent,200);
                    }
                    else
                    {
                        fragment.startActivityForResult(intent,200);
                    }
                    // The dialog is dismissed only once the launch call has returned without
                    // throwing.
                    dismiss();
                }
                catch(Exception e)
                {
                    // The launch throws if no installed app can handle the intent. The dialog is
                    // then cancelled instead of dismissed, and no result will arrive.
                    Log.d(TAG,"onClick()",e);
                    cancel();
                }
            }
        });

        TextView seperator=new TextView(activity);
        seperator.setBackgroundColor(Color.parseColor("#dbdbdb"));
        // A one-pixel-high grey view serves as the divider between the camera and gallery rows.
        seperator.setHeight(1);

        TextView selectBtn=new TextView(activity);
        selectBtn.setText("从相册里选择");
        selectBtn.setTextColor(Color.BLACK);
        selectBtn.setTextSize(16);
        selectBtn.setGravity(Gravity.CENTER);
        selectBtn.setBackgroundColor(Color.WHITE);
        selectBtn.setPadding(0,padding,0,padding);
        selectBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(multi)
                {
                    Intent intent=new Intent(activity,PickimgSelectPicActivity.class);
                    // The picker activity reads the "max" extra as its selection limit.
                    intent.putExtra("max",maxCount);

                    try
                    {
                        if(null==fragment)
                        {
                            activity.startActivityForResult(intent,201);
                        }
                        else
                        {
                            fragment.startActivityForResult(intent,201);
                        }
                        dismiss();
                    }
                    catch(Exception e)
                    {
                        Log.e(TAG,"onClick()",e);
                        cancel();
                    }
                }
                else
                {
                    Intent intent=new Intent("android.intent.action.GET_CONTENT");
                    intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                    try
                    {
                        if(null==fragment)
                        {
                            activity.startActivityForResult(intent,201);
                        }
                        else
                        {
                            fragment.startActivityForResult(intent,201);
                        }
                        dismiss();
                    }
                    catch(Exception e)
                    {
                        Log.e(TAG,"onClick()",e);
                        cancel();
                    }
                }
            }
        });

        Button cancelBtn=new Button(activity);
        cancelBtn.setText("取 消");
        cancelBtn.setTextColor(Color.BLACK);
        cancelBtn.setTextSize(16);
        cancelBtn.setGravity(Gravity.CENTER);
        cancelBtn.setBackgroundColor(Color.WHITE);
        cancelBtn.setPadding(0,padding,0,padding);
        cancelBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancel();
            }
        });

        LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        params.gravity=Gravity.CENTER;

        LayoutParams params2=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        params2.gravity=Gravity.CENTER;
        // The 20 dp top margin sets the cancel row apart from the two action rows above it.
        params2.topMargin=DensityUtils.dpToPx(activity,20.0);

        layout.addView(openBtn,params);
        layout.addView(seperator);
        layout.addView(selectBtn,params);
        layout.addView(cancelBtn,params2);

        setContentView(layout);
        // The dialog is stretched to the full screen width so the rows span edge to edge.
        setDialogWidth(AppEnvironment.getInstance().getScreenWidth());
    }
}
