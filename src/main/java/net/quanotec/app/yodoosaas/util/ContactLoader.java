/*
 * Loads the device's phone-book and SIM contacts once into a shared, header-sorted list, hands
 * callers copies of that list, and writes new contacts into the phone book. loadContacts checks
 * the read permission and answers from the cached list when it is non-empty. Otherwise it reads
 * both sources on a background thread, sorts them by header and posts the result back through the
 * handler. The singleton keeps the most recently passed activity, which the readers use for the
 * content resolver and the posted callback uses to choose success or failure. addContact and
 * readAvatar are static and use none of that state.
 */
package net.quanotec.app.yodoosaas.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.easemob.util.HanziToPinyin;
import com.yodoo.fkb.brcc.android.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.quanotec.app.base.error.ActivityStack;
import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.Contact;

public class ContactLoader {

	/**
	 * Static and synchronized so the worker thread can fill it while callers check its size; once
	 * non-empty it answers every later call without a reload.
	 */
	private static final List<Contact> contacts = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Set before the worker starts and cleared after sorting, so a call made during a load returns
	 * without any callback.
	 */
	private boolean loading;

	/**
	 * Built when the singleton is constructed, so results are posted to the looper of the thread
	 * that first called getInstance.
	 */
	private Handler handler = new Handler();

	private BaseActivity activity;

	private static ContactLoader instance;

	/**
	 * Keys are the contact URI strings passed to Contact.setAvatar; with weak keys, an entry may
	 * be dropped once nothing else references its key string.
	 */
	public static final Map<String, Bitmap> avatarCache = new WeakHashMap<>();

	private ContactLoader() {}

	/**
	 * Double-checked creation of the single instance; the activity is replaced on every call, so a
	 * load in progress and its callback use whichever activity was passed last.
	 */
	public static ContactLoader getInstance(BaseActivity activity) {
		if (instance == null) {
			synchronized (ContactLoader.class) {
				if (instance == null) {
					instance = new ContactLoader();
				}
			}
		}
		instance.activity = activity;
		return instance;
	}

	public void loadContacts(final int requestCode, final HttpRequest.ResponseCallback<List<Contact>> callback) {
        // When checkPermissions reports READ_CONTACTS missing, the callback gets code 500 with the
        // permission message and nothing is read.
        if (!NetworkUtil.checkPermissions(activity, requestCode, new String[]{Manifest.permission.READ_CONTACTS})) {
            if (callback != null) {
                callback.onFailure(500, activity.getString(R.string.toast_not_read_contact_permission));
            }
            return;
        }
        // A non-empty cache answers at once with a copy, so callers can change their list without
        // touching the shared one; a load that found nothing leaves the cache empty, so the next
        // call reads again.
        if (contacts.size() > 0) {
			if (callback != null) {
				callback.onSuccess(new ArrayList<>(contacts));
			}
			return;
		}
		if (loading) return;
		loading = true;
		activity.showProgress(activity).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each source is read in its own try, so a failure in the phone book still keeps
				// the SIM contacts, and the reverse.
				contacts.clear();
				try {
					contacts.addAll(readPhoneContacts());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					contacts.addAll(readSimContacts());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Comparing headers with String.compareTo puts "#" before "A" to "Z", and the
				// stable Collections.sort keeps each source's order within the same header.
				synchronized (ContactLoader.class) {
					Collections.sort(contacts, new Comparator() {
						@Override
						public int compare(Object o1, Object o2) {
							return compareHeaders((Contact) o1, (Contact) o2);
						}

						public int compareHeaders(Contact t1, Contact t2) {
							String h1 = t1.getHeader();
							String h2 = t2.getHeader();
							return h1.compareTo(h2);
						}
					});
				}
				// Cleared before the result is posted, so a call that arrives before the callback
				// runs already finds the filled cache.
				loading = false;

				handler.post(new Runnable() {
					@Override
					public void run() {
						if(activity != null) activity.dismissProgress();
						// A null activity turns the load into failure 1004; otherwise the callback
						// gets a copy of the cache.
						if (activity == null) {
							if (callback != null) {
								callback.onFailure(1004, ActivityStack.ErrorMessages
										.getMessage(1004));
							}
						} else {
							if (callback != null) {
								callback.onSuccess(new ArrayList<>(contacts));
							}
						}
					}
				});
			}
		}).start();
	}

	private static final String[] CONTACT_PROJECTION = {Phone.DISPLAY_NAME, Phone.NUMBER,
			Phone.PHOTO_ID, Phone.CONTACT_ID};

	/**
	 * Reads one row per phone number, so a contact with two numbers becomes two Contact entries;
	 * columns are read by index in CONTACT_PROJECTION order: 0 name, 1 number, 2 photo id, 3
	 * contact id.
	 */
	private List<Contact> readPhoneContacts() {
		List<Contact> contacts = new ArrayList<>();
		ContentResolver cr = activity.getContentResolver();
		if (cr != null) {
			Cursor cursor = cr.query(Phone.CONTENT_URI, CONTACT_PROJECTION, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String phoneNumber = cursor.getString(1);
					if (TextUtils.isEmpty(phoneNumber)) {
						continue;
					}
					String contactName = cursor.getString(0);
					Long contactId = cursor.getLong(3);
					Long photoId = cursor.getLong(2);

					String cacheKey = null;
					if (photoId > 0) {
						Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
						cacheKey = uri.toString();
						if (avatarCache.get(cacheKey) == null) {
							InputStream input = Contacts.openContactPhotoInputStream(activity.getContentResolver(), uri);
							avatarCache.put(cacheKey,
									new BitmapRounder().transform(BitmapFactory.decodeStream(input)));
						}
					}

					Contact contact = new Contact();
					contact.setAvatar(cacheKey);
					contact.setName(contactName);
					contact.setPhone(phoneNumber);
					assignHeader(contact);
					contacts.add(contact);
				}
				cursor.close();
			}
		}
		return contacts;
	}

	/**
	 * No projection is given, so index 0 is read as the name and 1 as the number in the SIM
	 * provider's column order; SIM contacts get no avatar.
	 */
	private List<Contact> readSimContacts() {
		List<Contact> contacts = new ArrayList<>();
		if (isSimReady()) {
			ContentResolver cr = activity.getContentResolver();
			Uri uri = Uri.parse("content://icc/adn");
			if (uri != null && cr != null) {
				Cursor cursor = cr.query(uri, null, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String phoneNumber = cursor.getString(1);
						if (TextUtils.isEmpty(phoneNumber)) {
							continue;
						}
						String contactName = cursor.getString(0);
						Contact contact = new Contact();
						contact.setName(contactName);
						contact.setPhone(phoneNumber);
						assignHeader(contact);
						contacts.add(contact);
					}
					cursor.close();
				}
			}
		}
		return contacts;
	}

	/**
	 * Any SIM state other than READY makes readSimContacts return an empty list.
	 */
	private boolean isSimReady() {
		TelephonyManager telManager = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	// Header is the upper-case pinyin initial of the name, or "#" when it is not a Latin letter
	private void assignHeader(Contact contact) {
		// An empty name or one starting with a digit goes straight to "#" without a pinyin lookup.
		String contactName = contact.getName();
		if (TextUtils.isEmpty(contactName) || Character.isDigit(contactName.charAt(0))) {
			contact.setHeader("#");
		} else {
			// Starts as "#" so an empty token list, or an exception such as an empty token target,
			// leaves the header as "#".
			String py = "#";
			try {
				ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance()
						.get(contactName.substring(0, 1));
				if (tokens != null && tokens.size() != 0) {
					py = tokens.get(0).target.substring(0, 1).toUpperCase(Locale.getDefault());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			contact.setHeader(py);
			// The lower-cased header must fall in a to z, so any header that is not an ASCII
			// letter ends as "#".
			char p = py.toLowerCase(Locale.getDefault()).charAt(0);
			if (p < 'a' || p > 'z') {
				contact.setHeader("#");
			}
		}
	}

	/**
	 * 把联系人（姓名、手机、邮箱和头像）存入手机通讯录。没有写通讯录的权限时先申请，申请结果以
	 * requestCode 回到 activity。写入在后台进行，完成后在主线程回调 callback。
	 */
	public static void addContact(final Activity activity, final String avatarUrl, final String name,
								final String mobile, final String email,
								final HttpRequest.ResponseCallback<String> callback, int requestCode) {
		// Without WRITE_CONTACTS the method returns at once and the callback is not called.
		if (!NetworkUtil.checkPermissions(activity, requestCode, new String[]{Manifest.permission.WRITE_CONTACTS})) {
			return;
		}
		// Bound to the main looper, so the callback runs on the main thread whichever thread calls
		// addContact.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String error = null;
				try {
					// The raw contact insert must stay at index 0: each data row takes its
					// RAW_CONTACT_ID through a back reference to that operation's result.
					ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
					ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
							.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
							.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
							.build());
					ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
							.withValue(ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
							.build());
					// The name row is always written, while the phone and email rows are added
					// only for non-empty values.
					if (!TextUtils.isEmpty(mobile)) {
						ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
								.withValue(ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
								.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile)
								.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
										ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
								.build());
					}
					if (!TextUtils.isEmpty(email)) {
						ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
								.withValue(ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
								.withValue(ContactsContract.CommonDataKinds.Email.DATA, email)
								.withValue(ContactsContract.CommonDataKinds.Email.TYPE,
										ContactsContract.CommonDataKinds.Email.TYPE_WORK)
								.build());
					}
					// Read here on the worker thread because the avatar may be fetched over the
					// network.
					byte[] photo = readAvatar(avatarUrl);
					if (photo != null) {
						ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
								.withValue(ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
								.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photo)
								.build());
					}
					// All rows are applied in one batch; any exception from building or applying
					// it becomes the failure message.
					activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
				} catch (Exception e) {
					e.printStackTrace();
					// String.valueOf turns a null message into "null", so a failure never leaves
					// the value null and is never reported as success.
					error = String.valueOf(e.getMessage());
				}
				final String failure = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback == null) {
							return;
						}
						if (failure == null) {
							callback.onSuccess(name);
						} else {
							callback.onFailure(500, failure);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 头像图片的字节（PNG），取不到时为 null
	 */
	private static byte[] readAvatar(String avatarUrl) {
		if (TextUtils.isEmpty(avatarUrl)) {
			return null;
		}
		InputStream in = null;
		try {
			in = avatarUrl.contains("://") ? new URL(avatarUrl).openStream() : new FileInputStream(avatarUrl);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closed in finally so the stream is released on success, on a failed decode and on an
			// exception.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
