/*
 * Runs a callback with a User holding the session id once the user is signed in, sending them to
 * sign-in first when needed. The observable emits false and then keeps its subscriber in a field.
 * A later RxBus sign-in event pushes true through that subscriber. The filter lets only true reach
 * the mapper and the action.
 */
package com.ralvovio.demo.utils

import android.content.Context
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.ralvovio.demo.AuthManager
import rx.functions.Action1
import com.ralvovio.demo.AppNavigator
import rx.functions.Func1
import rx.Observable
import rx.Subscriber
import com.ralvovio.demo.UserSession
import com.ralvovio.presentation.bean.User

class LoginChecker(private val context: Context) {
  private var subscriber: Subscriber<in Boolean>? = null
  val isLoggedIn: Boolean
    get() = UserSession.instance.isLoggedIn()

  fun checkLogin(action: Action1<User>) {
    buildLoginObservable()
      .filter(LoginStatusMapper)
      .map(UserMapper)
      .subscribe(action)
  }

  private fun buildLoginObservable(): Observable<Boolean> {
    // When logged in, emits true once; otherwise emits false and opens sign-in, keeping the
    // subscriber in the field until the sign-in status turns to a user.
    return if (isLoggedIn) {
      Observable.just(true)
    } else {
      Observable.create(object : Observable.OnSubscribe<Boolean> {
        override fun call(subscriber: Subscriber<in Boolean>) {
          subscriber.onNext(false)
          // Registers on the bus only when no subscriber is held, so repeated checks before
          // sign-in register once. A newer subscriber replaces the one held before.
          if (this@LoginChecker.subscriber == null) RxBus.get().register(this@LoginChecker)
          this@LoginChecker.subscriber = subscriber
          AppNavigator.openSignIn(context)
        }
      })
    }
  }

  @Subscribe(tags = [Tag("sign_in_status_changed")], thread = EventThread.MAIN_THREAD)
  fun onSignInStatusChanged(status: AuthManager.SignInStatus) {
    // Any other status leaves the subscriber waiting and the bus registration in place.
    if (status != AuthManager.SignInStatus.User) return
    RxBus.get().unregister(this)
    subscriber?.onNext(true)
    subscriber = null
  }

  object LoginStatusMapper : Func1<Boolean, Boolean> {
    override fun call(t: Boolean): Boolean {
      return t
    }
  }

  object UserMapper : Func1<Boolean, User> {
    /**
     * Ignores its input, since only true passes the filter. The id is read when the value is
     * emitted, after sign-in.
     */
    override fun call(t: Boolean): User? {
      val user = User()
      user.id = UserSession.instance.id
      return user
    }
  }
}
